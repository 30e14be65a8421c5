/*
 * Shows a user's favorited works and playlists as rows with a cover, title, time and counts, plus
 * an action bar under each row that can be opened and closed. typeList holds one Show/NotShow flag
 * per index of listWorks and must stay the same length: initData fills it, the more icon flips one
 * entry, and delete removes the same index from both lists. Comment and cover clicks open other
 * activities with a Bundle. Delete and download first check the stored login flag. Delete posts to
 * the server and drops the row at once; download copies the fetched file into
 * MyApplication.musicPath; share opens OnekeyShare.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.LoginActivity;
import com.dorvitra.yuewangmusic.PlayHomeActivity;
import com.dorvitra.yuewangmusic.PlayListActivity;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.WorkCommentsActivity;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.bean.UserFavoriteBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFavoriteAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list object itself, not a copy: deleting a row removes from it, so the caller's
	 * list shrinks too.
	 */
	private List<UserFavoriteBean> listWorks;
	// whether each item's action bar is expanded
	private List<Type> typeList=new ArrayList<Type>();
	/**
	 * Shared AbHttpUtil instance used for both the favorite post and the file download, with its
	 * timeout set to 10000 in the constructor.
	 */
	protected AbHttpUtil httpUtil;
	/**
	 * listWorks must be assigned before initData runs, because initData iterates it to size
	 * typeList; the list is expected to change length only through this adapter's delete.
	 */
	public UserFavoriteAdapter(Context mContext, List<UserFavoriteBean> list) {
		this.mContext = mContext;
		this.listWorks = list;
		initData();
		httpUtil = AbHttpUtil.getInstance(mContext);
        httpUtil.setTimeout(10000);
	}

	@Override
	public int getCount() {
		AbLogUtil.i("userworks", listWorks.size()+"");
		return listWorks.size();
	}

	@Override
	public Object getItem(int position) {
		return listWorks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so after a delete every later row's id drops by one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates the row only when the ListView has no recycled view, and caches the child views
		// in the tag so rebinding skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			// attachToRoot is false so the parent's layout params apply while the ListView itself
			// adds the view.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_favorite_works, parent, false);
			holder.iv_cover=(ImageView) convertView.findViewById(R.id.iv_cover);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_work_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.tv_love_count = (TextView) convertView.findViewById(R.id.tv_love_count);
			holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.tv_hit_count = (TextView) convertView.findViewById(R.id.tv_hit_count);
			holder.iv_more=(ImageView)convertView.findViewById(R.id.iv_more);
			holder.linearLayout=(LinearLayout)convertView.findViewById(R.id.layout_other);
			holder.deleteLinearLayout=(LinearLayout)convertView.findViewById(R.id.item_delete);
			holder.commentLinearLayout=(LinearLayout)convertView.findViewById(R.id.item_comment);
			holder.downloadLinearLayout=(LinearLayout)convertView.findViewById(R.id.item_dowload);
			holder.shareLinearLayout=(LinearLayout)convertView.findViewById(R.id.item_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		System.out.println("!!!!!!!!!!!!!"+listWorks.get(position).getPath());
		// The stored cover path goes through MyUtil.parseAvatar before loading; the home-ads
		// display options are used for the cover.
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(listWorks.get(position).getPath()),
				holder.iv_cover,MyDisplayImage.getHomeAdsImage());
		holder.tv_title.setText(listWorks.get(position).getWork_title());
		holder.tv_time.setText(listWorks.get(position).getCreatetime());
		holder.tv_love_count.setText(listWorks.get(position).getFavoriteCount() + "");
		holder.tv_comment_count.setText(listWorks.get(position).getCommentCount()+"");
		holder.tv_hit_count.setText(listWorks.get(position).getHits()+"");
		// Listeners are set again on every bind because a recycled view would otherwise keep
		// listeners that capture an older position.
		holder.iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(typeList.get(position)==Type.Show)
					typeList.set(position, Type.NotShow);
				else
					typeList.set(position, Type.Show);
				// Rebinding all rows runs the visibility check below, which opens or closes the
				// bar whose flag was just flipped.
				notifyDataSetChanged();
			}
		});
		// Both branches are needed: a recycled row may still show the state of the row it last
		// displayed.
		if (typeList.get(position)==Type.Show) {
			holder.linearLayout.setVisibility(View.VISIBLE);
		} else {
			holder.linearLayout.setVisibility(View.GONE);
		}
		holder.commentLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle comment_bundle=new Bundle();
				comment_bundle.putString("works_id", listWorks.get(position).getWorks_id());
				comment_bundle.putInt("comments_count", listWorks.get(position).getCommentCount());
				// The cast means the adapter must be built with an Activity context;
				// WorkCommentsActivity gets the work id and comment count.
				CommonUtil.gotoActivityWithData((Activity) mContext, WorkCommentsActivity.class, comment_bundle, false);
			}
		});
		
		holder.iv_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				// getList() == 1 marks a playlist: list 1 opens PlayListActivity with key
				// play_list_id, any other value opens PlayHomeActivity with key works_id, both
				// carrying getWorks_id().
				boolean playList = listWorks.get(position).getList() == 1;//收藏的歌单
            	bundle.putString(playList ? "play_list_id" : "works_id", listWorks.get(position).getWorks_id());
            	CommonUtil.gotoActivityWithData((Activity) mContext, playList ? PlayListActivity.class : PlayHomeActivity.class, bundle, false);
			}
		});
		holder.deleteLinearLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// request_favorite reads works_id at this position before the row is removed, so
				// it must be called first; the removal does not wait for the server's answer.
				if(isLoginAndToLogin()){
					request_favorite(position);
					listWorks.remove(position);
					// Removing the same index from typeList keeps the flags aligned with
					// listWorks.
					typeList.remove(position);
					notifyDataSetChanged();
				}
			}
		});
		holder.downloadLinearLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(isLoginAndToLogin()){
				   request_download(position);
				}
			}
		});
		holder.shareLinearLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Sharing needs no login check, unlike delete and download.
				share(position);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches one row's child views; stored as the row view's tag.
	 */
	static class ViewHolder {
		ImageView iv_cover;
		TextView tv_title; 
		TextView tv_time;
		TextView tv_love_count;		
		TextView tv_comment_count;
		TextView tv_hit_count;
		ImageView iv_more;
		public LinearLayout linearLayout;
		public LinearLayout deleteLinearLayout;
		public LinearLayout commentLinearLayout;
		public LinearLayout downloadLinearLayout;
		public LinearLayout shareLinearLayout;
	}
	
	/**
	 * Appends one NotShow per item without clearing first, so each call adds listWorks.size() more
	 * entries.
	 */
	public void initData() {
		for (UserFavoriteBean bean : listWorks) {
			typeList.add(Type.NotShow);
		}
	}
	
	/**
	 * Posts the stored user_id and the row's works_id; on success only the JSON result field is
	 * checked, parse errors are printed, and a failure shows the error message as a toast.
	 */
	private void request_favorite(final int position) {
		AbLogUtil.d("attention", "开始收藏或者取消收藏");		
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", getLocalUserId());
		params.put("works_id", listWorks.get(position).getWorks_id());
		String url = "http://203.0.113.10/Dorvitra/app/favorite/save/";		
		httpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject jsonObject;
				try {					
					jsonObject = new JSONObject(content);
					if (jsonObject.getString("result").equals("success")) {
						boolean favorite = jsonObject.getBoolean("favorite");
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(mContext, error.getMessage());
			}

			@Override
			public void onFinish() {

			}
		});
	}
	
	private void request_download(final int position){
		// Download URL is the fixed base joined to the work's getWork_path() with File.separator.
		String url = "http://203.0.113.10/Dorvitra"+ File.separator + listWorks.get(position).getWork_path();		
		httpUtil.get(url, new AbFileHttpResponseListener(url) {		
			@Override
			public void onStart() {
				Toast.makeText(mContext, "开始下载", 3000).show();
			}
		
			@Override
			public void onSuccess(int statusCode, File file) {
				String fileName=file.getName();
				// Takes the text after the last dot: "song.mp3" gives "mp3"; with no dot
				// lastIndexOf is -1, so +1 gives 0 and the whole name is used.
				String suffix=fileName.substring(fileName.lastIndexOf(".")+1);
				// For example works_id 12, nick Ann and title Song with suffix mp3 give
				// "12-Ann-Song.mp3".
				String saveName=listWorks.get(position).getWorks_id()+"-"+listWorks.get(position).getNick_name()+"-"+listWorks.get(position).getWork_title()+"."+suffix;
				// toFileName keeps separators in the nickname or title from creating subfolders
				// under musicPath.
				String savePath=MyApplication.musicPath+File.separator+toFileName(saveName);
				File sdFile=new File(savePath);
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new FileInputStream(file);
					out = new FileOutputStream(sdFile);
					// Copies in 2 KB chunks until read returns -1, writing only the i bytes each
					// read filled.
					byte b[] = new byte[2 * 1024];
					int i = 0;
					while (true) {
						i = in.read(b);
						if (i == -1) {
							break;
						}
						out.write(b, 0, i);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(mContext, "下载完成", 3000).show();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(mContext, error.getMessage());
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				
			}

			@Override
			public void onFinish() {
				
			}
				
		});
	}
	
	private static String toFileName(String name) {
		// Every separator becomes an underscore: "a/b\c" becomes "a_b_c".
		return name.replace(File.separatorChar, '_').replace('/', '_').replace('\\', '_');
	}
	
	protected String getLocalUserId() {
		// Reads the id saved under key user_id in shared preferences.
		return AbSharedUtil.getString(mContext, "user_id");
	}
	
	/**
	 * Returns the pre_isLogin flag (default false); when it is false it also opens LoginActivity,
	 * so callers simply skip their action.
	 */
	protected boolean isLoginAndToLogin() {
		boolean isLogin = false;
		if (AbSharedUtil.getBoolean(mContext, "pre_isLogin", false)) {
			isLogin = true;
		} else {
			CommonUtil.gotoActivity((Activity) mContext,LoginActivity.class, false);
			isLogin = false;
		}
		return isLogin;
	}
	
	private void share(int position){
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(mContext.getString(R.string.share));
		// The share link and title link are both the share page URL ending in works_id.
		String url="http://203.0.113.10/Dorvitra/app/share/work_share/"+listWorks.get(position).getWorks_id();
		oks.setTitleUrl(url);
		
		// The share text names the row's nickname and work title.
		String message="我分享了"+listWorks.get(position).getNick_name()+"的一首<<"+listWorks.get(position).getWork_title()+">>,快来听一听吧";
		//设置分享文字
		oks.setText(message);
		// Unlike the list cover, the share image URL joins the base and getPath() directly,
		// without MyUtil.parseAvatar.
		oks.setImageUrl("http://203.0.113.10/Dorvitra"+ File.separator +listWorks.get(position).getPath());
		oks.setUrl(url);
		//评论
		oks.setComment("我是测试评论文本");
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");
		oks.show(mContext);
	 }
	/**
	 * Per-row state of the action bar, stored in typeList.
	 */
	public enum Type{Show,NotShow}
    

}
