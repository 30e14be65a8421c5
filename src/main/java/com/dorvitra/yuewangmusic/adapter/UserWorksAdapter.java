/*
 * Shows a user's works as list rows with cover, title, creation time and like, comment and hit
 * counts, plus an action bar that each row can expand or collapse. Expansion state sits in a list
 * kept parallel to the works list and filled once in the constructor. The row's cover and action
 * items open the play or comment screen, post a favorite toggle, download the work file into the
 * app's music folder, or open a share dialog. Favorite and download first check a saved login
 * flag. The adapter's context is cast to Activity for navigation, so it must be built with an
 * Activity.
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
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.WorkCommentsActivity;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.bean.UserWorksBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWorksAdapter extends BaseAdapter {
	protected AbHttpUtil httpUtil;
	
	private List<UserWorksBean> listWorks;
	private Context mContext;
	
	/**
	 * Static, so the value is shared by every instance of this adapter.
	 */
	public static int currentPosition = -1;
	
	public static boolean isShow = false;

	/**
	 * One entry per work, at the same index, recording whether that row's action bar is expanded.
	 */
	private List<Type> typeList = new ArrayList<>();


	public UserWorksAdapter(Context mContext,List<UserWorksBean> list) {
		super();
		this.mContext = mContext;
		this.listWorks= list;
		
		// Must run after listWorks is assigned, because it adds one NotShow entry per work in that
		// list.
		initData();
		
		httpUtil = AbHttpUtil.getInstance(mContext);
		// Timeout is in milliseconds, so requests wait ten seconds.
		httpUtil.setTimeout(10000);
	}

	@Override
	public int getCount() {
		AbLogUtil.i("userworks", listWorks.size() + "");
		return listWorks.size();
	}

	@Override
	public Object getItem(int position) {
		return listWorks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row index as the id, so ids only stay stable while the list order does.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates a row and caches its child views in a ViewHolder only when no recycled view is
		// offered; otherwise it reuses the holder stored in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_works, parent,false);
			holder.iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_work_title);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_create_time);
			holder.tv_love_count = (TextView) convertView
					.findViewById(R.id.tv_love_count);
			holder.tv_comment_count = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			holder.tv_hit_count = (TextView) convertView
					.findViewById(R.id.tv_hit_count);
			holder.iv_more=(ImageView)convertView.findViewById(R.id.iv_more);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.layout_other);
			holder.addFavoriteLinearLayout=(LinearLayout)convertView.findViewById(R.id.item_add_favorite);
			holder.commentLinearLayout=(LinearLayout)convertView.findViewById(R.id.item_comment);
			holder.downloadLinearLayout=(LinearLayout)convertView.findViewById(R.id.item_dowload);
			holder.shareLinearLayout=(LinearLayout)convertView.findViewById(R.id.item_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		System.out.println("!!!!!!!!!!!!!"+listWorks.get(position).getPath());
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(listWorks.get(position).getPath()),
				holder.iv_cover,
				MyDisplayImage.getHomeAdsImage());
		holder.tv_title.setText(listWorks.get(position).getWork_title());
		holder.tv_time.setText(listWorks.get(position).getCreatetime());
		holder.tv_love_count.setText(listWorks.get(position).getLoveCount()+ "");
		holder.tv_comment_count.setText(listWorks.get(position).getCommentCount()+ "");
		holder.tv_hit_count.setText(listWorks.get(position).getHits() + "");

		// 设置点击展开列表事件
		holder.iv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles only the clicked row; other rows keep their state, so several bars can
				// be open at once.
				if (typeList.get(position) == Type.Show) {
					typeList.set(position, Type.NotShow);
				} else {
					// 单独设置当前点击的区间为展开状态
					typeList.set(position, Type.Show);
				}
				// Redraws the list so getView applies the new state through the visibility check
				// below.
				notifyDataSetChanged();// 刷新列表
			}
		});
		//根据展开收起情况隐藏/显示  信息列表
		if (typeList.get(position) == Type.Show) {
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
				CommonUtil.gotoActivityWithData((Activity) mContext, WorkCommentsActivity.class, comment_bundle, false);
			}
		});
		//点击封面，到播放页面
		holder.iv_cover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("works_id", listWorks.get(position).getWorks_id());
				CommonUtil.gotoActivityWithData((Activity) mContext,PlayHomeActivity.class, bundle, false);
			}
		});
		holder.addFavoriteLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When not logged in, the helper opens the login screen and returns false, so no
				// request is sent.
				if (isLoginAndToLogin()) {
					request_favorite(position);
				}
				
				
			}
		});
		holder.downloadLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isLoginAndToLogin()) {
					request_download(position);
				}
				
			}
		});
		holder.shareLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share(position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_cover;
		TextView tv_title;
		TextView tv_time;
		TextView tv_love_count;
		TextView tv_comment_count;
		TextView tv_hit_count;
		public LinearLayout linearLayout;
		ImageView iv_more;
		public LinearLayout addFavoriteLinearLayout;
		public LinearLayout commentLinearLayout;
		public LinearLayout downloadLinearLayout;
		public LinearLayout shareLinearLayout;
	}
	/**
	 * Called once from the constructor; every row starts collapsed.
	 */
	public void initData() {
		for (UserWorksBean item : listWorks) {
			typeList.add(Type.NotShow);
		}
	}
	public enum Type {
		Show, NotShow
	} 
	
	private void request_favorite(final int position){
		AbLogUtil.d("attention", "开始收藏或者取消收藏");
		AbRequestParams params = new AbRequestParams();
		// The user id comes from shared preferences, as saved under "user_id".
		params.put("user_id",getLocalUserId());
		params.put("works_id",listWorks.get(position).getWorks_id());
		String url = "http://203.0.113.10/Dorvitra/app/favorite/save/";
		// The server toggles the favorite, and the reply's "favorite" flag tells which way: true
		// means added, false means removed.
		httpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {

						try {
							JSONObject jsonObject=new JSONObject(content);
							// A reply whose result is not "success" shows nothing, and a malformed
							// reply only prints its stack trace.
							if (jsonObject.getString("result").equals("success")) {
								boolean fav=jsonObject.getBoolean("favorite");
								if (fav) {
									Toast.makeText(mContext, "收藏成功", 3000).show();
								}else {
									Toast.makeText(mContext, "取消收藏成功", 3000).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
			
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(int statusCode, String content,
									  Throwable error) {

						AbToastUtil.showToast(mContext,error.getMessage());
					
					}

				});
		
	}
	
	private void request_download(int position){
		// The download address is the server root joined to the work's stored path.
		String url="http://203.0.113.10/Dorvitra"+File.separator+listWorks.get(position).getWork_path();
		// The response is written to a temporary file, which onSuccess then copies into the music
		// folder.
		httpUtil.get(url, new AbFileHttpResponseListener(url) {
			
			@Override
			public void onStart() {
				Toast.makeText(mContext, "开始下载", 3000).show();
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(mContext, error.getMessage());
			}
			
			@Override
			public void onSuccess(int statusCode, File file) {
				
				String fileName=file.getName();
				// Takes the text after the last dot as the extension, e.g. "song.mp3" gives "mp3";
				// a name with no dot gives lastIndexOf -1, so the whole name is used.
				String endString=fileName.substring(fileName.lastIndexOf(".")+1);
				// The saved name is built as works id, nick name and title joined by dashes, so
				// these fields decide where the file lands.
				String savePath=MyApplication.musicPath+File.separator+listWorks.get(position).getWorks_id()+"-"+listWorks.get(position).getNick_name()+"-"+listWorks.get(position).getWork_title()+"."+endString;
				File sdFile = new File(savePath);
				try {
					// Rejects names whose nick name or title moves the file elsewhere. For
					// example, nick name "a/b" gives the parent folder "<musicPath>/<id>-a" rather
					// than musicPath, so an IOException is thrown; the catch below only prints it
					// and no completion toast appears.
					if (!isDirectlyInFolder(MyApplication.musicPath, sdFile)) {
						throw new IOException("Invalid file name: " + sdFile.getName());
					}
		            FileInputStream fis = new FileInputStream(file);
		            FileOutputStream fos = new FileOutputStream(sdFile);
		            int num ;
		            byte[] buf = new byte[2048];
		            // Copies in 2048-byte chunks until read returns -1 at end of file.
		            while((num = fis.read(buf)) != -1){
		                fos.write(buf,0,num);
		            }
		            fos.close();
		            fis.close();
		            Toast.makeText(mContext, "下载完成", 3000).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}
		});
	}
	

	/**
	 * Resolves both paths canonically, which removes ".." and symbolic links, then requires the
	 * file's immediate parent to equal the folder; files in subfolders also fail. A path with no
	 * parent returns false.
	 */
	private static boolean isDirectlyInFolder(String folder, File file) throws IOException {
		File base = new File(folder + File.separator).getCanonicalFile();
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(base);
	}

	/**
	 * 获取保存的用户ID
	 * 
	 * @return String
	 */
	protected String getLocalUserId() {
		return AbSharedUtil.getString(mContext, "user_id");
	}
	
	/**
	 * 是否已登录，未登录时跳转至登陆页
	 */
	protected boolean isLoginAndToLogin() {
		boolean isLogin = false;
		// The flag defaults to false when it was never saved, so a fresh install counts as logged
		// out.
		if (AbSharedUtil.getBoolean(mContext, "pre_isLogin", false)) {
			isLogin = true;
		} else {
			CommonUtil.gotoActivity((Activity) mContext, LoginActivity.class,
					false);
		}
		return isLogin;
	}
	
	private void share(int position) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(mContext.getString(R.string.share));// 标题
		// The title link and the shared link both point to the work's share page, built from its
		// works id.
		String url="http://203.0.113.10/Dorvitra/app/share/work_share/"+listWorks.get(position).getWorks_id();
		oks.setTitleUrl(url);
		oks.setText("我分享了"+listWorks.get(position).getNick_name()+"的一首<<"+listWorks.get(position).getWork_title()+">>,快来听一听吧");// 文本
		// The shared image address is the server root joined to the work's cover path, which is
		// the same path shown in the row.
		oks.setImageUrl("http://203.0.113.10/Dorvitra"+File.separator+listWorks.get(position).getPath());// 网络图片url
		oks.setUrl(url);
		oks.setComment("我是测试评论文本");
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");
		oks.show(mContext);

	}
	
}
