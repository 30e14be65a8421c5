/*
 * Shows a play list loaded from the server by play_list_id. onCreate sets up the views and the row
 * click, then request_play_list_info posts to the view endpoint. On success, getPlayListInfo fills
 * the header from playListBean, and the works are appended to mList, which backs the ListView. The
 * favorite button posts to a save endpoint and updates the icon and a local count from the state
 * in the reply. Share builds a OnekeyShare from the loaded title and cover. Both requests show a
 * loading dialog in onStart and dismiss it in onFinish through the shared mLoading field.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.adapter.PlayListWorksAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.PlayListBean;
import com.dorvitra.yuewangmusic.bean.PlayListWorksBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.ListViewUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayListActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Stays null until the info request succeeds, and the favorite, comment and share clicks do
	 * nothing before then.
	 */
	private PlayListBean playListBean;
	private String play_list_id;
	private AbTitleBar mAbTitleBar = null;
	
	private ScrollView mScrollView;
	private ImageView iv_bg;
	private LinearLayout ll_user_title;
	private TextView tv_back;
	private TextView tv_work_list_title;
	/**
	 * Alpha values on the 0–255 scale: 200 for the background image and 100 for the icon strip and
	 * title bar backgrounds.
	 */
	private int alpha = 200;
	private int alpha2 = 100;
	private int alpha_title = 100;
	
	private LinearLayout ll_share;
	private LinearLayout ll_comment;
	private LinearLayout ll_favorite;
	
	private PlayListWorksAdapter adapter;
	private ListView mListView;
	/**
	 * Only the info response appends to this list, and it is never cleared, so it holds one copy
	 * of the works only because that request runs once from onCreate.
	 */
	private List<PlayListWorksBean> mList = new ArrayList<PlayListWorksBean>();
	
	private TextView tv_pl_title;
	private TextView tv_pl_detail;
	private CircleImageView1 avatar;
	private ImageView iv_cover;
	private ImageView iv_sex;
	private ImageView iv_add_favorite;
	
	/**
	 * Both requests share this field: each onStart replaces it and each onFinish dismisses
	 * whichever dialog is current.
	 */
	private Dialog mLoading;
	
	/**
	 * Mirrors the server's favorite state and decides whether a click asks for confirmation or
	 * sends at once.
	 */
	private boolean favorite = false;
	
	private int favorite_count;
	private TextView tv_favorite_count;
	private TextView tv_comment_count;
	private TextView tv_share_count;
	private TextView tv_hits_count;
	private LinearLayout ll_hits;
	private LinearLayout ll_icon;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_list);
		play_list_id = getIntent().getStringExtra("play_list_id");
		System.out.println("^^^^^^^^^^^^^^"+play_list_id);
		initView();
		initListener();
		request_play_list_info();
		
	}
	private void initTitle() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("歌单");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10,0,0,0);
	}
	private void initView() {
		mScrollView = (ScrollView)findViewById(R.id.mScrollView);
		mListView = (ListView)findViewById(R.id.mListView);
		mListView.setFocusable(false);
		
		tv_back = (TextView)findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		tv_work_list_title = (TextView)findViewById(R.id.tv_work_list_title);
		
		
		
		ll_user_title = (LinearLayout)findViewById(R.id.ll_user_title);
		ll_user_title.getBackground().setAlpha(alpha_title);
		// bringToFront draws the title bar above its siblings, so it overlays the scrolling
		// content.
		ll_user_title.bringToFront();
			
		ll_favorite = (LinearLayout)findViewById(R.id.ll_favorite);
		ll_favorite.setOnClickListener(this);
		ll_comment = (LinearLayout)findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(this);
		ll_share = (LinearLayout)findViewById(R.id.ll_share);
		ll_share.setOnClickListener(this);
		
		
		tv_pl_title = (TextView)findViewById(R.id.tv_pl_title);
		tv_pl_detail = (TextView)findViewById(R.id.tv_pl_detail);
		
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		iv_bg.setAlpha(alpha);
		
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		
		iv_cover.setOnClickListener(this);
		
		
		iv_add_favorite = (ImageView) findViewById(R.id.iv_favorite);
		
		tv_favorite_count = (TextView) findViewById(R.id.tv_favorite_count);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		tv_share_count = (TextView) findViewById(R.id.tv_share_count);
		tv_hits_count = (TextView) findViewById(R.id.tv_hits_count);
		
		
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		
		
		ll_icon = (LinearLayout) findViewById(R.id.ll_icon);
		ll_icon.getBackground().setAlpha(alpha2);
		
		// background image: full screen width, 3:2 aspect ratio
		RelativeLayout.LayoutParams layoutParams;
		layoutParams = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
		layoutParams.width = CommonUtil.getScreenWidth(this);
		// Integer arithmetic, so a 1080 px wide screen gives a 720 px tall image.
		layoutParams.height = layoutParams.width * 2 / 3;

	}
	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The position indexes mList directly because the adapter is built from that same
				// list.
				bundle.putString("works_id", mList.get(position).getWorks_id());
				CommonUtil.gotoActivityWithData(PlayListActivity.this, PlayMusicActivity.class,bundle, false);
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_favorite:
			// Confirmation is asked only when removing a favorite. Adding one is sent at once. Both
			// wait for the play list info, which says whether it is a favorite.
			if (playListBean == null) break;
			// The favorite request goes ahead only when isLoginAndToLogin returns true.
			if(isLoginAndToLogin()){
				if(favorite)
				{
					AbDialogUtil.showAlertDialog(this, "收藏", "确定不再收藏？", new AbAlertDialogFragment.AbDialogOnClickListener() {
					
						@Override
						public void onPositiveClick() {
							request_favorite();
						}
						
						@Override
						public void onNegativeClick() {
						}
					});
				}else
				{
					request_favorite();
				}
			}
			break;
		case R.id.ll_comment:
			// Nothing to open until the play list info has loaded.
			if (playListBean == null) break;
			bundle = new Bundle();
			// The comments screen gets the play list id under the key "works_id", plus the comment
			// count from the loaded info.
			bundle.putString("works_id", play_list_id);
			bundle.putInt("comments_count", playListBean.getCommentCount());
			CommonUtil.gotoActivityWithData(PlayListActivity.this, WorkCommentsActivity.class,bundle, false);
			break;
		case R.id.ll_share:
			if (playListBean == null) break;
			share();
			break;
		default:
			break;
		}
		

	}
	private void request_play_list_info() {
		AbLogUtil.d("play_list", "开始获取歌单信息");
		// With no network, nothing is sent and no dialog is shown, so the screen stays empty.
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			// Requests with no local user id are sent without user_id.
			if (!TextUtils.isEmpty(getLocalUserId())) {
				params.put("user_id", getLocalUserId());
			}
			// The id is appended to the path as-is, so a missing extra gives a URL ending in
			// "null".
			String url ="http://203.0.113.10/Dorvitra/app/play_list/view/"+play_list_id;
			httpUtil.post(url, params,new AbStringHttpResponseListener() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
					Gson gson = new Gson();
					try {
					JSONObject jsonObject = new JSONObject(content);
					// Any result other than "success" leaves the screen unfilled with no message,
					// and a missing key throws JSONException, which is only printed. The header is
					// filled before worksList is read, so it still shows even if that array is
					// missing.
					if(jsonObject.getString("result").equals("success")){
						JSONObject resultObject = jsonObject.getJSONObject("pd");
						playListBean = gson.fromJson(resultObject.toString(), PlayListBean.class);
						getPlayListInfo();
						JSONArray resultObjectArray_works_list = jsonObject.getJSONArray("worksList");
						for (int i = 0; i < resultObjectArray_works_list.length(); i++) {
							JSONObject jo = resultObjectArray_works_list.getJSONObject(i);
							PlayListWorksBean worksBean = gson.fromJson(jo.toString(), PlayListWorksBean.class);
							mList.add(worksBean);
						}
						adapter = new PlayListWorksAdapter(PlayListActivity.this, mList);
						mListView.setAdapter(adapter);
						// The list's height is set from its children, so all rows lay out inside
						// the ScrollView rather than scrolling inside it.
						ListViewUtil.setListViewHeightBasedOnChildren(mListView);
						adapter.notifyDataSetChanged();
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(PlayListActivity.this, error.getMessage());
				}
				@Override
				public void onFinish() {
					// This relies on onStart having run first to create mLoading.
					mLoading.dismiss();
				}
				@Override
				public void onStart() {
					mLoading = RefreshDialog.createLoadingDialog(PlayListActivity.this);
					mLoading.show();
				}
			});
		}
	}
	private void getPlayListInfo()
	{
		
		favorite_count = playListBean.getFavoriteCount();
		// favorite_count seeds the local counter that request_favorite then moves by one per
		// reply.
		favorite = playListBean.isFavorite();
		String list_songs = getResources().getString(R.string.play_list_songs);
		// The play_list_songs resource is a format string filled with the works count.
		String format_songs = String.format(list_songs, playListBean.getWorksCount());
		tv_work_list_title.setText(format_songs);
		if(playListBean.isFavorite())
		{
			iv_add_favorite.setImageResource(R.drawable.add_favorite_red);
		}else
		{
			iv_add_favorite.setImageResource(R.drawable.add_favorite);
		}
		ImageLoader.getInstance().displayImage(
				MyUtil.parseAvatar(playListBean.getCover()), iv_cover,
				MyDisplayImage.getHomeAdsImage());
		tv_pl_title.setText(playListBean.getPlay_list_title());
		tv_pl_detail.setText(playListBean.getBz());
		tv_favorite_count.setText(playListBean.getFavoriteCount()+"");
		tv_comment_count.setText(playListBean.getCommentCount()+"");
		tv_share_count.setText(playListBean.getShare_count()+"");
		tv_hits_count.setText(playListBean.getHits()+"");
	}
	private void request_favorite() {
			AbLogUtil.d("favorite", "开始收藏或者取消收藏");
			if (HttpUtils_2.checkNetWork(this)) {
				AbRequestParams params = new AbRequestParams();
				// user_id is always sent here, since login was already checked in onClick.
				params.put("user_id", getLocalUserId());
				params.put("works_id", play_list_id);
				// The same endpoint serves both adding and removing, and the "favorite" field in
				// the reply gives the new state.
				String url ="http://203.0.113.10/Dorvitra/app/favorite/save/";
				httpUtil.post(url, params,new AbStringHttpResponseListener() {
					
					@Override
					public void onSuccess(int statusCode, String content) {
						AbLogUtil.i(PlayListActivity.this, content);
						try {
						JSONObject jsonObject = new JSONObject(content);
						if(jsonObject.getString("result").equals("success")){
							// For example, with a count of 5 and not a favorite, a reply of true
							// shows 6 and the red icon, and a later false goes back to 5. The
							// count is never reread from the server.
							boolean fav = jsonObject.getBoolean("favorite");
							if(fav)
							{
								myToast("收藏成功");
								iv_add_favorite.setImageResource(R.drawable.add_favorite_red);
								favorite_count++;
								tv_favorite_count.setText(favorite_count+"");
								favorite = true;
							}else
							{
								favorite_count--;
								iv_add_favorite.setImageResource(R.drawable.add_favorite);
								tv_favorite_count.setText(favorite_count+"");
								favorite = false;
							}
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(PlayListActivity.this, error.getMessage());
					}
					@Override
					public void onFinish() {
						mLoading.dismiss();
					}
					@Override
					public void onStart() {
						mLoading = RefreshDialog.createLoadingDialog(PlayListActivity.this);
						mLoading.show();
					}
				});
			}
		}
	private void share() {
			// The SDK is initialized before the share dialog is built, on every share.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// title标题
			oks.setTitle(getString(R.string.share));
			// titleUrl跳转链接
			oks.setTitleUrl("http://sharesdk.cn");
			// text是分享文本
			oks.setText("我分享了乐王的<<"+playListBean.getPlay_list_title()+">>的歌单,快来听一听吧");
			// The cover path from the bean is appended to the server base with File.separator,
			// which is "/" on Android.
			oks.setImageUrl("http://203.0.113.10/Dorvitra"+File.separator+playListBean.getCover());
			oks.setUrl("http://sharesdk.cn");
			// comment是对这条分享的评论
			oks.setComment("我是测试评论文本");
			// site是分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://sharesdk.cn");

			// 启动分享GUI
			oks.show(this);
		}
}
