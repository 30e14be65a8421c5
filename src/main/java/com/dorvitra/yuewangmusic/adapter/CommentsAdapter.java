/*
 * Lists the comments on a work, with title rows mixed in, and lets a logged-in user toggle praise
 * on a comment. Each CommentsUsers item's getType picks the layout: COMMENTS_TITLE shows only a
 * title, any other type shows a full comment row with avatar, nick name, time, emoji-rendered
 * text, sex icon and praise count. A praise tap sends the comment id and the stored user id to the
 * server through request_praise. The server's praised flag, relayed through a per-tap Handler,
 * decides whether the row turns red and adds one to the local count or turns grey and subtracts
 * one. Tapping the avatar opens UserInfoActivity for that commenter.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.LoginActivity;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.UserInfoActivity;
import com.dorvitra.yuewangmusic.bean.CommentsUsers;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.DateUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.util.SmileUtils;
import com.dorvitra.yuewangmusic.view.CircleImageView1;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsAdapter extends BaseAdapter {
	private static final String TAG = CommentsAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private boolean flag = true;
	List<CommentsUsers> mCommentsUsers = null;
	Context mContext = null;
	boolean praised = false;
	Handler handler;
	private Dialog mLoading;
	public CommentsAdapter(Context context,
			List<CommentsUsers> commentsUsers_list) {
		this.mContext = context;
		this.mCommentsUsers = commentsUsers_list;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mCommentsUsers.size();
	}

	public Object getItem(int position) {
		return mCommentsUsers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * What-codes for the Handler messages sent from request_praise: 0 for a praise that was added,
	 * 1 for one that was withdrawn.
	 */
	public static final int UPDATE_PRAISE_ADD = 0;
	public static final int UPDATE_PRAISE_DELETE = 1;
	/**
	 * Value returned by getItemViewType for title rows; every other type is drawn as a comment.
	 */
	public static final int COMMENTS_TITLE = 1;

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// The holder gets only the views of the layout inflated for this type;
			// getViewTypeCount keeps recycled views apart by type, so a reused view's tag holder
			// has the fields the bind below uses.
			if (type == COMMENTS_TITLE) {
				convertView = inflater.inflate(R.layout.layout_comments_title,null);
				holder.tv_comments_title = (TextView) convertView
						.findViewById(R.id.tv_comments_title);
			} else {
				convertView = inflater
						.inflate(R.layout.list_item_comments, null);
				holder.iv_avatar = (CircleImageView1) convertView
						.findViewById(R.id.comment_avatar);
				holder.tv_nick_name = (TextView) convertView
						.findViewById(R.id.tv_nick_name);
				holder.tv_create_time = (TextView) convertView
						.findViewById(R.id.tv_create_time);
				holder.tv_comments = (TextView) convertView
						.findViewById(R.id.tv_comments);
				holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
				holder.iv_praise=(ImageView) convertView.findViewById(R.id.iv_praise);
				holder.tv_praised_count=(TextView) convertView.findViewById(R.id.tv_praise_count);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (type == COMMENTS_TITLE) {
			holder.tv_comments_title.setText(mCommentsUsers.get(position).getTitle());

		} else {
			ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(mCommentsUsers.get(position).getImage()),holder.iv_avatar, MyDisplayImage.getHomeAdsImage());
			holder.tv_nick_name.setText(mCommentsUsers.get(position).getNick_name());
			holder.tv_create_time.setText(DateUtil.formatDateStr2Desc(mCommentsUsers.get(position).getCreatetime(),"HH:mm"));
			Spannable span = SmileUtils.getSmiledText(mContext, mCommentsUsers
					.get(position).getContent());
			holder.tv_comments.setText(span,TextView.BufferType.SPANNABLE);
			holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("user_id", mCommentsUsers.get(position).getUser_id());
					// The cast needs the adapter's context to be an Activity.
					CommonUtil.gotoActivityWithData((Activity)mContext, UserInfoActivity.class, bundle, false);
				}
			});
			if (mCommentsUsers.get(position).isPraised()) {
				holder.iv_praise.setImageResource(R.drawable.comment_praise_red);
			} else {
				holder.iv_praise.setImageResource(R.drawable.comment_praise);
			}
			holder.tv_praised_count.setText(mCommentsUsers.get(position).getLove()+"");
			// Sex is matched against the literal 男; any other value, including an empty one, shows
			// the female icon, and a null sex throws here.
			if (mCommentsUsers.get(position).getSex().equals("男")) {
				holder.iv_sex.setImageResource(R.drawable.male);
			}else{
				holder.iv_sex.setImageResource(R.drawable.female);
			}
			holder.iv_praise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a logged-in user sends the request. Others go to login.
					if (AbSharedUtil.getBoolean(mContext,
							"pre_isLogin", false)) {
						System.out.println("************" + position);
						// Each tap makes its own Handler and hands it to its request, so a reply
						// updates the row that was tapped even when another tap came in between.
						handler = new Handler() {
							public void handleMessage(Message msg) {
								if (msg.what == UPDATE_PRAISE_ADD) {
									holder.iv_praise.setImageResource(R.drawable.comment_praise_red);
									mCommentsUsers.get(position).setPraised(true);
									// Text and model change together: with love at 4, an add reply
									// shows and stores 5, and a delete reply shows and stores 3.
									holder.tv_praised_count.setText((mCommentsUsers.get(position).getLove()+1)+"");
									mCommentsUsers.get(position).setLove(mCommentsUsers.get(position).getLove()+1);
									System.out.println("!!!!!!!!!" + position);
								} else {
									holder.iv_praise.setImageResource(R.drawable.comment_praise);
									mCommentsUsers.get(position).setPraised(false);
									holder.tv_praised_count.setText((mCommentsUsers.get(position).getLove()-1)+"");
									mCommentsUsers.get(position).setLove(mCommentsUsers.get(position).getLove()-1);
									System.out.println("@@@@@@@@" + position);
								}
							}
						};
						request_praise(position, handler);
					} else {
						CommonUtil.gotoActivity((Activity) mContext,
								LoginActivity.class, false);
					}
				}
			});
			if (mCommentsUsers.get(position).isPraised() == true) {
				holder.iv_praise.setImageResource(R.drawable.comment_praise_red);
			} else if (mCommentsUsers.get(position).isPraised() == false) {
				holder.iv_praise.setImageResource(R.drawable.comment_praise);
			} else {
				holder.iv_praise.setImageResource(R.drawable.comment_praise);
			}
		}
		return convertView;
	}

	/** 评论点赞**/
	private void request_praise(final int position, final Handler handler) {
		AbHttpUtil httpUtil = AbHttpUtil.getInstance(mContext);
		// Ten-second timeout on the shared client used for this request.
		httpUtil.setTimeout(10000);
		AbLogUtil.d("Comments", "开始对评论点赞或者取消点赞");
		// Without a network nothing is sent, and the row stays as it was, with no message to the
		// user.
		if (HttpUtils_2.checkNetWork(mContext)) {
			AbRequestParams params = new AbRequestParams();
			params.put("user_id", AbSharedUtil.getString(mContext, "user_id"));
			// The same endpoint both adds and removes a praise; the reply's praised field says
			// which happened, whatever state the row showed.
			params.put("comment_id", mCommentsUsers.get(position).getWorks_comment_id());
			final String url = "http://203.0.113.10/Dorvitra/app/comments/save";
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						String str = jsonObject.getString("result");
						// A result other than success, or a reply that is not valid JSON, leaves
						// the row unchanged; parse errors are only printed.
						if (str.equals("success")) {
							boolean praised=jsonObject.getBoolean("praised");
							Message msg=new Message();
							if (praised) {
								msg.what=UPDATE_PRAISE_ADD;
								handler.sendMessage(msg);
							}
							else {
								msg.what=UPDATE_PRAISE_DELETE;
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				@Override
				public void onStart() {
				}
				@Override
				public void onFinish() {
				}
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					// A failure shows the error's message as a toast and leaves the row as it was.
					AbToastUtil.showToast(mContext, error.getMessage());
				}
			});
		}
	}

	static class ViewHolder {
		TextView tv_comments_title;
		CircleImageView1 iv_avatar;
		TextView tv_nick_name;
		TextView tv_create_time;
		TextView tv_comments;
		ImageView iv_sex;
		TextView tv_praised_count;
		ImageView iv_praise;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The bean's type picks the row layout; with getViewTypeCount at 2, Android needs the
		// value to be 0 or 1.
		CommentsUsers comments = mCommentsUsers.get(position);
		return comments.getType();
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
}
