/*
 * Shows another user's profile page. onCreate reads the target user_id from the intent, wires the
 * header views, builds the works and album tabs for that id, then posts a profile request whose
 * JSON becomes a UserInfoBean that getUserInfo paints into the header. Most click handlers need
 * userBean, so they do nothing until the profile response has arrived. The follow button posts a
 * toggle request and redraws itself from the server's answer. Screens opened with
 * REQUEST_CODE_ATTENTION can send back a different user_id, which reloads this page and its tabs
 * in place, or a work id, which is either played here or passed back to the caller.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.adapter.UserDynamicAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.UserInfoBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.fragment.FragmentPhoto;
import com.dorvitra.yuewangmusic.fragment.FragmentWorks;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;
import com.dorvitra.yuewangmusic.view.MyAbSlidingTabView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private AbTitleBar mAbTitleBar = null;
	private LinearLayout ll_icon,ll_icon2;
	private LinearLayout ll_dynamic,ll_gift,ll_fans,ll_attention,ll_message,ll_send_gift,ll_add_attention;
	private LinearLayout ll_user_title;
	/**
	 * Alpha values on the 0–255 scale: 200 for the background image and ll_icon2, 100 for ll_icon
	 * and the title bar.
	 */
	private int alpha=200,alpha2=100,alpha_title=100;
	private TextView tv_nick_name,tv_user_type,tv_sign;
	private TextView tv_dynamic_count,tv_gift_count,tv_fans_count,tv_attention_count,tv_back,tv_attention;
	private ImageView iv_bg;
	private CircleImageView1 avatar;
	private ImageView iv_sex,iv_message,iv_attention;
	private ScrollView mScrollView;
	public MyAbSlidingTabView mAbSlidingTabView;	
	private UserInfoBean userBean;
	/**
	 * Written only by the follow-toggle response; the button state on first load comes from
	 * userBean.isAttention() instead.
	 */
	private boolean attention=false;
	private Dialog mLoading;
	/**
	 * The profile owner's id; replaced when a child screen returns another user_id, and then used
	 * by every later request and by the tabs.
	 */
	private String user_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// There is no default, so a missing extra leaves user_id null, and string concatenation
		// then puts the text "null" into the profile URL.
		user_id=getIntent().getStringExtra("user_id");
		// initView must run before initTab, because initTab uses mAbSlidingTabView, which is
		// looked up here.
		initView();
		initTab();
		request_user_info();
	}
	/**
	 * Parallel lists that addItemViews pairs by index: 0 is the works tab and 1 is the album tab.
	 */
	List<Fragment> mFragments=new ArrayList<>();
	List<String> tabTexts=new ArrayList<>();

	/**
	 * Rebuilds both tabs from scratch; called from onCreate and again after switching users. The
	 * static lists and page counter in FragmentWorks and FragmentPhoto are reset so the new
	 * fragments do not start with the previous user's entries. Removing the old item views first
	 * stops a second pair of tabs from being appended.
	 */
	private void initTab() {
		System.out.println("!!!!!"+user_id);
		FragmentWorks.mList.clear();
		FragmentWorks.currentPage=1;
		FragmentPhoto.mList.clear();
		mFragments.clear();//如果已经有过了，先清空
		tabTexts.clear();
		mAbSlidingTabView.removeAllItemViews();//清空已有了的
		// Each fragment gets the target id through its constructor.
		FragmentWorks page1=new FragmentWorks(user_id);
		FragmentPhoto page2=new FragmentPhoto(user_id);
	
		mFragments.add(page1);
		mFragments.add(page2);
		// Tab labels in the same order as mFragments: hot works, then album.
		tabTexts.add("热门作品");
		tabTexts.add("相册");
		
		//-----------------设置Tab内容区域的背景和选中Tab的背景-----------------------
		mAbSlidingTabView.setTabTextColor(0XFFFFFFFF);
		mAbSlidingTabView.setTabSelectColor(0XFFFFFFFF);
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mAbSlidingTabView.setBackgroundResource(R.color.black);
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		mAbSlidingTabView.setTabPadding(20, 8, 20, 8);
	}
	
	private void initView() {
		mAbSlidingTabView=(MyAbSlidingTabView)findViewById(R.id.mAbSlidingTabView);		
		mScrollView=(ScrollView)findViewById(R.id.mScrollView);
		ll_user_title=(LinearLayout)findViewById(R.id.ll_user_title);
		// Draws the title bar at alpha 100 of 255 over the header; bringToFront moves it to the
		// end of its parent's children, so it is drawn above the scrolling content.
		ll_user_title.getBackground().setAlpha(alpha_title);
		ll_user_title.bringToFront();
		ll_dynamic=(LinearLayout)findViewById(R.id.ll_dynamic);
		ll_dynamic.setOnClickListener(this);	
		ll_attention=(LinearLayout)findViewById(R.id.ll_attention);
		ll_attention.setOnClickListener(this);	
		ll_message=(LinearLayout)findViewById(R.id.ll_message);
		ll_message.setOnClickListener(this);	
		ll_send_gift=(LinearLayout)findViewById(R.id.ll_send_gift);
		ll_send_gift.setOnClickListener(this);	
		ll_add_attention=(LinearLayout)findViewById(R.id.ll_add_attention);
		ll_add_attention.setOnClickListener(this);	
		iv_attention=(ImageView)findViewById(R.id.iv_attention);
		tv_attention=(TextView)findViewById(R.id.tv_attention);
		
		tv_back=(TextView)findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		ll_fans=(LinearLayout)findViewById(R.id.ll_fans);
		ll_fans.setOnClickListener(this);	
		ll_gift=(LinearLayout)findViewById(R.id.ll_gift);
		ll_gift.setOnClickListener(this);	
		
		
		iv_bg=(ImageView)findViewById(R.id.iv_bg);
		iv_bg.setAlpha(alpha);
		avatar=(CircleImageView1)findViewById(R.id.avatar);
		avatar.setOnClickListener(this);
		tv_nick_name=(TextView)findViewById(R.id.tv_nick_name);		
		tv_user_type=(TextView)findViewById(R.id.tv_user_type);		
		tv_sign=(TextView)findViewById(R.id.tv_user_sign);		
		tv_dynamic_count=(TextView)findViewById(R.id.tv_dynamic_count);		
		tv_gift_count=(TextView)findViewById(R.id.tv_gift_count);		
		tv_fans_count=(TextView)findViewById(R.id.tv_fans_count);		
		tv_attention_count=(TextView)findViewById(R.id.tv_attention_count);				
			

		iv_sex=(ImageView)findViewById(R.id.iv_sex);
		ll_icon=(LinearLayout)findViewById(R.id.ll_icon);
		ll_icon.getBackground().setAlpha(alpha2);
		ll_icon2=(LinearLayout)findViewById(R.id.ll_icon2);
		ll_icon2.getBackground().setAlpha(alpha);

		// Sizes the header image to the screen width at a 3:2 ratio, for example a width of 1080
		// gives a height of 720. The params object is changed in place during onCreate, before the
		// first layout pass measures the view.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)iv_bg.getLayoutParams();
		params.width=CommonUtil.getScreenWidth(this);		
		params.height=params.width*2/3;
	}
	
	/**
	 * Detects when the scroll view reaches the bottom of its content; returning false lets the
	 * ScrollView still receive and handle every touch event.
	 */
	private void initListener() {
		mScrollView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:break;
				case MotionEvent.ACTION_UP:break;
				case MotionEvent.ACTION_MOVE:
					// At the bottom when scrolled at all and the content height fits within the
					// visible height plus the offset, for example 2000 <= 1200 + 800.
					if((v.getScrollY()>0)&&
							mScrollView.getChildAt(0).getMeasuredHeight()<=(v.getHeight() + v.getScrollY())){
						//滑动到底部
						myToast("bottom");
					}
					break;
				}
				return false;
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.tv_back://返回
			finish();
			break;
		case R.id.ll_add_attention://关注
			// Follow, message and gift run only when isLoginAndToLogin returns true.
			if(isLoginAndToLogin()==true){
				request_attention();
			}
			break;
		case R.id.ll_message://私信
			// The message screen needs the nick name from the profile, so it waits for userBean.
			if(userBean==null) break;//用户信息还没有取到
			if(isLoginAndToLogin()==true){
				bundle=new Bundle();
				bundle.putString("user_id", user_id);
				bundle.putString("nick_name", userBean.getNick_name());		
				CommonUtil.gotoActivityWithData(UserInfoActivity.this, MessageActivity.class, bundle, false);
			}
			break;
		// Gifting needs only user_id, so it does not wait for the profile.
		case R.id.ll_send_gift://送礼物
			if(isLoginAndToLogin()==true){
				bundle=new Bundle();
				bundle.putString("user_id", user_id);
				CommonUtil.gotoActivityWithData(UserInfoActivity.this, GiftActivity.class, bundle, false);
			}
			break;
		case R.id.avatar://查看头像
			if(userBean==null) break;
			// A one-element array opened at index 0 in the image pager.
			String[] urls = { MyUtil.parseAvatar(userBean.getImage())};
			imageBrowser(0, urls);
			break;
	
		case R.id.ll_dynamic://动态
			if(userBean==null) break;
			bundle=new Bundle();
			bundle.putString("user_id", user_id);
			bundle.putString("nick_name", userBean.getNick_name());	
			bundle.putString("avatar", userBean.getImage());	
			// The four list screens all share REQUEST_CODE_ATTENTION, so any of them can send back
			// a user_id or a work id for onActivityResult to handle.
			CommonUtil.gotoActivityWithDataForResult(this,UserDynamicActivity.class, bundle,REQUEST_CODE_ATTENTION,false);
			break;
		case R.id.ll_gift://礼物	
			if(userBean==null) break;
			bundle=new Bundle();
			bundle.putString("user_id", user_id);
			bundle.putString("nick_name", userBean.getNick_name());
			CommonUtil.gotoActivityWithDataForResult(this,UserGiftsActivity.class, bundle,REQUEST_CODE_ATTENTION,false);
			break;
		case R.id.ll_fans://粉丝列表
			if(userBean==null) break;
			bundle=new Bundle();
			bundle.putString("user_id", user_id);
			bundle.putString("nick_name", userBean.getNick_name());
			CommonUtil.gotoActivityWithDataForResult(this,UserFansActivity.class, bundle,REQUEST_CODE_ATTENTION,false);
			break;
		case R.id.ll_attention://关注列表
			if(userBean==null) break;
			bundle=new Bundle();
			bundle.putString("user_id", user_id);
			bundle.putString("nick_name", userBean.getNick_name());
			CommonUtil.gotoActivityWithDataForResult(this,UserAttentionsActivity.class, bundle,REQUEST_CODE_ATTENTION,false);
			break;
	
		default:
			break;
		}
	}
	private void imageBrowser(int position, String[] urls) {
		Intent intent = new Intent(UserInfoActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);		
		startActivity(intent);
	}
	
	/**
	 * Runs only when the network check passes; otherwise nothing is requested and no message is
	 * shown. local_user_id is sent only when getLocalUserId is non-empty.
	 */
	private void request_user_info(){
		AbLogUtil.d("user_info", "开始获取用户信息");			
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			if (!TextUtils.isEmpty(getLocalUserId())) {
				params.put("local_user_id", getLocalUserId());
			}
			String url="http://203.0.113.10/Dorvitra/app/users/view/"+user_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				
				@Override
				public void onSuccess(int statusCode, String content) {	
					Gson gson=new Gson();
					try {
						JSONObject jsonObject=new JSONObject(content);
						// A result other than "success" is ignored and leaves userBean unchanged.
						// A missing key throws JSONException, which is caught below.
						if(jsonObject.getString("result").equals("success")){						
							JSONObject resultObject=jsonObject.getJSONObject("userInfo");
							// Assigned before getUserInfo reads it; from this point the click
							// handlers that check userBean also become active.
							userBean=gson.fromJson(resultObject.toString(),UserInfoBean.class);
							getUserInfo();//获取用户信息
							}		
						} catch (JSONException e) {
							e.printStackTrace();
						}						
				}				
				@Override
				public void onStart() {
				}		
				@Override
				public void onFailure(int statusCode, String content,	Throwable error) {					
					AbToastUtil.showToast(UserInfoActivity.this, error.getMessage());
				}
				
				@Override
				public void onFinish() {
				}
			});
		}
	}

	/**
	 * Copies the loaded userBean into the header views; it must only be called once userBean is
	 * set.
	 */
	private void getUserInfo() {
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(userBean.getImage()), avatar, MyDisplayImage.getHomeAdsImage());//显示头像
		// An empty background image falls back to a bundled drawable set as the background, while
		// a loaded image is set as the image content.
		if(TextUtils.isEmpty(userBean.getIndex_image())){
			iv_bg.setBackgroundResource(R.drawable.bg_profile);
		}else{
			ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(userBean.getIndex_image()), iv_bg, MyDisplayImage.getHomeAdsImage());//显示背景
		}
		tv_nick_name.setText(userBean.getNick_name());//昵称
		tv_user_type.setText(userBean.getType_name());//身份
		tv_sign.setText(userBean.getSign());//签名
		// Appending "" makes each argument a String, so setText always shows the count as text.
		tv_dynamic_count.setText(userBean.getDynamicCount()+"");//动态数量
		tv_gift_count.setText(userBean.getGiftCount()+"");//礼物数量
		tv_fans_count.setText(userBean.getFansCount()+"");//粉丝数量
		tv_attention_count.setText(userBean.getAttentionCount()+"");//关注数量

		// Only an exact "男" (male) shows the male icon; any other value, including an empty one,
		// shows the female icon.
		if(userBean.getSex().equals("男")){
			iv_sex.setImageResource(R.drawable.male);
		}else{
			iv_sex.setImageResource(R.drawable.female);
		}
		
		if(userBean.isAttention()){
			iv_attention.setImageResource(R.drawable.profile_btn_icn_check);
			tv_attention.setText("已关注");
		}else{
			iv_attention.setImageResource(R.drawable.add_attention);
			tv_attention.setText("关注");
		}
	}
	/**
	 * Toggles following by posting the viewer's id and the target id. The reply's "attention"
	 * boolean decides which state is drawn, so the button follows the server instead of flipping
	 * locally. A loading dialog covers the request from onStart to onFinish.
	 */
	private void request_attention(){
		AbLogUtil.d("attention", "开始关注或者取消关注");
		if(HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params=new AbRequestParams();
			params.put("user_id", getLocalUserId());
			params.put("user2_id", user_id);		
			String url="http://203.0.113.10/Dorvitra/app/users/attentions/save/";
			httpUtil.post(url, params,new AbStringHttpResponseListener() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(UserInfoActivity.this, content);
					try {
						JSONObject jsonObject=new JSONObject(content);
						if(jsonObject.getString("result").equals("success")){
							AbLogUtil.d("attention", content);
							boolean att=jsonObject.getBoolean("attention");
							if(att==true){
								iv_attention.setImageResource(R.drawable.profile_btn_icn_check);
								tv_attention.setText("已关注");
								attention=true;
							}else{
								attention=false;
								iv_attention.setImageResource(R.drawable.add_attention);
								tv_attention.setText("关注");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onStart() {
					mLoading = RefreshDialog.createLoadingDialog(UserInfoActivity.this);
					mLoading.show();				
				}
				@Override
				public void onFinish() {
					mLoading.dismiss();				
				}
				@Override
				public void onFailure(int statusCode, String content,Throwable error) {
					AbToastUtil.showToast(UserInfoActivity.this, error.getMessage());
				}
			});
		}
		
	}
	
	/**
	 * Shared by every child screen opened from the click handlers.
	 */
	private static final int REQUEST_CODE_ATTENTION=1;//关注请求码
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned user_id means the child screen asked to show another user. The profile is
		// reloaded, the fragments' static user_id fields are pointed at the new id, and initTab
		// rebuilds the tabs.
		if(requestCode==REQUEST_CODE_ATTENTION&&data!=null&&data.hasExtra("user_id")){
			//刷新界面
			user_id=data.getStringExtra("user_id");
			request_user_info();
			FragmentWorks.user_id=user_id;
			FragmentWorks.mList.clear();
			FragmentWorks.currentPage=1;
			
			FragmentPhoto.user_id=user_id;
			FragmentPhoto.mList.clear();
			initTab();
		}
		// Checked independently of the branch above, so a reply carrying both user_id and this
		// result code takes both paths.
		if(requestCode==REQUEST_CODE_ATTENTION&&resultCode == UserDynamicAdapter.RESULT_CODE &&data!=null){
			//回传作品ID并关闭当前界面；不是为结果打开的（广告、评论等），直接播放该作品
			String work_id=data.getStringExtra("work_id");
			// getCallingActivity is null when this screen was not started for a result; then the
			// work is played here and this screen stays open. Otherwise work_id is passed to the
			// caller with the same result code and this screen closes, unwinding the chain of
			// for-result screens.
			if(getCallingActivity()==null){
				Bundle bundle=new Bundle();
				bundle.putString("works_id", work_id);
				CommonUtil.gotoActivityWithData(this, PlayHomeActivity.class, bundle, false);
				return;
			}
			Intent intent=new Intent();
			intent.putExtra("work_id", work_id);
			setResult(UserDynamicAdapter.RESULT_CODE,intent);
			finish();
		}
	}
}
