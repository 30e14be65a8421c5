/*
 * Shows another user's profile. onCreate reads user_id from the launching intent, binds the views,
 * builds a works tab and a photos tab for that id, and then posts a request whose JSON reply
 * becomes userBean and is drawn into the header by getUserInfo. The count tiles open list screens
 * for a result, and when one returns a user_id, onActivityResult switches the whole page to that
 * user. The follow button posts a toggle and redraws from the flag in the reply. The two tab
 * fragments keep their lists and page counter in static fields, so those are reset before new
 * fragments are made.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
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

/**
 * 其他人的个人资料界面
 *
 */
public class UserHomeActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_icon, ll_icon2;
	private CircleImageView1 avatar;
	private ImageView iv_bg,iv_sex, iv_message, iv_attention;
	private TextView tv_nick_name, tv_user_type, tv_sign,
			tv_dynamic_count, tv_gift_count, tv_fans_count, tv_attention_count,
			tv_attention,tv_back;
	private LinearLayout ll_dynamic, ll_gift, ll_fans, ll_attention,
			ll_message, ll_send_gift, ll_add_attention;
	private LinearLayout ll_user_title;
	public MyAbSlidingTabView mAbSlidingTabView;
	private ScrollView mScrollView;
	/**
	 * Id of the profile on screen; it comes from the intent extra and is replaced when a list
	 * screen returns another user.
	 */
	private String user_id;
	private Dialog mLoading;
	private AbTitleBar mAbTitleBar = null;
	/**
	 * Alphas use the 0–255 scale: 200 (about 78% opaque) for the cover image and ll_icon2, 100
	 * (about 39%) for ll_icon and the title bar background.
	 */
	private int alpha = 200,alpha2 = 100,alpha_title=100;
	private boolean attention = false;
	/**
	 * Parallel lists handed to the tab view together; index 0 is the works tab and index 1 the
	 * photos tab.
	 */
	List<Fragment> mFragments = new ArrayList<Fragment>();
	List<String> tabTexts = new ArrayList<String>();

	/**
	 * One code serves all four list screens, so onActivityResult cannot tell which of them
	 * returned.
	 */
	private static final int REQUEST_CODE_ATTENTION = 1;//进入关注
	
	/**
	 * Stays null until the first successful info reply; tiles that need the nick name do nothing
	 * while it is null.
	 */
	private UserInfoBean userBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView must find mAbSlidingTabView before initTab fills it, and the
		// info request comes last because its reply writes into the bound views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		user_id = getIntent().getStringExtra("user_id");
		initView();
		initTab();
		request_user_info();
	}
	private void initTab() {
		System.out.println("!!!!!"+user_id);
		// The fragments hold their lists and page number statically, so they are cleared here,
		// otherwise new fragments would start with the previous user's items.
		FragmentWorks.mList.clear();
		FragmentWorks.currentPage = 1;
		FragmentPhoto.mList.clear();
		mFragments.clear();
		tabTexts.clear();
		// Old tab views are removed first so that calling this again from onActivityResult
		// replaces the two tabs instead of adding two more.
		mAbSlidingTabView.removeAllItemViews();
		FragmentWorks page1 = new FragmentWorks(user_id);
		FragmentPhoto page2 = new FragmentPhoto(user_id);
		mFragments.add(page1);
		mFragments.add(page2);
		tabTexts.add("热门作品");
		tabTexts.add("相册");		
		mAbSlidingTabView.setTabTextColor(Color.WHITE);
		mAbSlidingTabView.setTabSelectColor(Color.WHITE);
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mAbSlidingTabView.setBackgroundResource(R.color.black);
		// Titles and fragments are paired by index, so both lists must keep the same order and
		// length.
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		mAbSlidingTabView.setTabPadding(20, 8, 20, 8);
	}

	private void initView() {
		mAbSlidingTabView = (MyAbSlidingTabView) findViewById(R.id.mAbSlidingTabView);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		ll_user_title = (LinearLayout) findViewById(R.id.ll_user_title);
		// This changes the background drawable itself, making the title bar translucent over the
		// cover image; bringToFront keeps it drawn above the scrolling content.
		ll_user_title.getBackground().setAlpha(alpha_title);
		ll_user_title.bringToFront();
		ll_dynamic = (LinearLayout) findViewById(R.id.ll_dynamic);
		ll_dynamic.setOnClickListener(this);
		ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
		ll_attention.setOnClickListener(this);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		ll_message.setOnClickListener(this);
		ll_send_gift = (LinearLayout) findViewById(R.id.ll_send_gift);
		ll_send_gift.setOnClickListener(this);
		ll_add_attention = (LinearLayout) findViewById(R.id.ll_add_attention);
		ll_add_attention.setOnClickListener(this);
		iv_attention = (ImageView) findViewById(R.id.iv_attention);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		ll_fans = (LinearLayout) findViewById(R.id.ll_fans);
		ll_fans.setOnClickListener(this);
		ll_gift = (LinearLayout) findViewById(R.id.ll_gift);
		ll_gift.setOnClickListener(this);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		iv_bg.setAlpha(alpha);
		avatar = (CircleImageView1) findViewById(R.id.avatar);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);
		tv_sign = (TextView) findViewById(R.id.tv_user_sign);
		tv_dynamic_count = (TextView) findViewById(R.id.tv_dynamic_count);
		tv_gift_count = (TextView) findViewById(R.id.tv_gift_count);
		tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);
		tv_attention_count = (TextView) findViewById(R.id.tv_attention_count);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		ll_icon = (LinearLayout) findViewById(R.id.ll_icon);
		ll_icon.getBackground().setAlpha(alpha2);
		ll_icon2 = (LinearLayout) findViewById(R.id.ll_icon2);
		ll_icon2.getBackground().setAlpha(alpha);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
		// The cover is sized to screen width at a 3:2 ratio, with the multiply done before the
		// integer divide: width 1080 gives 2160/3 = 720, and 1081 gives 2162/3 = 720 after
		// truncation.
		layoutParams.width = CommonUtil.getScreenWidth(this);
		layoutParams.height = layoutParams.width*2/3;
	}
	private void initListener() {
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (v.getScrollY() > 0) {

						if (mScrollView.getChildAt(0).getMeasuredHeight() <= v
								.getHeight() + v.getScrollY()) {
							myToast("bottom");
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Message, dynamic, gift, fans and attention tiles break out while userBean is null, so
		// taps before the info reply arrives, or after it fails, are ignored; message, gift and
		// follow are also gated by isLoginAndToLogin.
		switch (v.getId()) {
		case R.id.ll_message:
			if (userBean == null) break;
			if(isLoginAndToLogin()){
				Bundle bun = new Bundle();
				bun.putString("user_id", user_id);
				bun.putString("nick_name", userBean.getNick_name());
				CommonUtil.gotoActivityWithData(this, MessageActivity.class, bun, false);
			}
			break;
		case R.id.ll_dynamic:
			if (userBean == null) break;
			Bundle bun = new Bundle();
			bun.putString("user_id", user_id);
			bun.putString("nick_name", userBean.getNick_name());
			bun.putString("avatar", userBean.getImage());
			// List screens start for a result under REQUEST_CODE_ATTENTION so onActivityResult can
			// load whichever user is picked there.
			CommonUtil.gotoActivityWithDataForResult(this, UserDynamicActivity.class,bun, REQUEST_CODE_ATTENTION, false);
			break;
		case R.id.ll_gift:
			if (userBean == null) break;
			Bundle bun2 = new Bundle();
			bun2.putString("user_id", user_id);
			bun2.putString("nick_name", userBean.getNick_name());
			CommonUtil.gotoActivityWithDataForResult(this, UserGiftsActivity.class,bun2, REQUEST_CODE_ATTENTION, false);
			break;
		case R.id.ll_fans:
			if (userBean == null) break;
			Bundle bun3 = new Bundle();
			bun3.putString("user_id", user_id);
			bun3.putString("nick_name", userBean.getNick_name());
			CommonUtil.gotoActivityWithDataForResult(this, UserFansActivity.class,bun3, REQUEST_CODE_ATTENTION, false);
			break;
		case R.id.ll_attention:
			if (userBean == null) break;
			Bundle bun4 = new Bundle();
			bun4.putString("user_id", user_id);
			bun4.putString("nick_name", userBean.getNick_name());
			CommonUtil.gotoActivityWithDataForResult(this, UserAttentionsActivity.class,bun4, REQUEST_CODE_ATTENTION, false);
			break;
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_add_attention:
			if(isLoginAndToLogin()){
				request_attention();
			}
			break;
		// Sending a gift needs only user_id, not userBean, so it works before the profile has
		// loaded.
		case R.id.ll_send_gift:
			if(isLoginAndToLogin()){
				Bundle bun5 = new Bundle();
				bun5.putString("user_id", user_id);
				CommonUtil.gotoActivityWithData(this, GiftActivity.class, bun5, false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 请求用户信息
	 */
	private void request_user_info() {
		AbLogUtil.d("user_info", "开始获取用户信息");
		// 判断网络
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			// The viewer's id is added only when non-empty; a viewer without one posts with no
			// parameters.
			if(!TextUtils.isEmpty(getLocalUserId())){
				params.put("local_user_id", getLocalUserId());
			}
			// The profile id travels in the path, not in the parameters.
			String url = "http://203.0.113.34/Dorvitra/app/users/view/" + user_id;
			// Unlike request_attention, this request shows no loading dialog.
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						String result = jsonObject.getString("result");
						// Any result other than success leaves the header unchanged with no
						// message; a malformed reply is only printed.
						if (result.equals("success")) {
							JSONObject resultObject = jsonObject.getJSONObject("userInfo");
							// The userInfo object is turned back into a string so Gson can map it
							// onto UserInfoBean.
							userBean = gson.fromJson(
									resultObject.toString(), UserInfoBean.class);
							getUserInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					// Network failures show the throwable's message as a toast.
					AbToastUtil.showToast(UserHomeActivity.this,
							error.getMessage());
				}

				@Override
				public void onFinish() {
				}
			});

		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// This must run after userBean is set, and it only reads from it.
		ImageLoader.getInstance().displayImage(
				MyUtil.parseAvatar(userBean.getImage()), avatar,
				MyDisplayImage.getHomeAdsImage());
		// An empty cover image field falls back to the bundled profile background instead of
		// loading a URL.
		if(TextUtils.isEmpty(userBean.getIndex_image())){
			iv_bg.setBackgroundResource(R.drawable.bg_profile);
		}else{
			ImageLoader.getInstance().displayImage(
					MyUtil.parseAvatar(userBean.getIndex_image()), iv_bg,
					MyDisplayImage.getHomeAdsImage());
		}
		tv_nick_name.setText(userBean.getNick_name());
		tv_user_type.setText(userBean.getType_name());
		tv_sign.setText(userBean.getSign());
		// Each count is appended to a StringBuilder so that its string form is shown, whatever
		// type the getter returns.
		tv_dynamic_count.setText(new StringBuilder().append(
				userBean.getDynamicCount()).toString());
		tv_gift_count.setText(new StringBuilder().append(
				userBean.getGiftCount()).toString());
		tv_fans_count.setText(new StringBuilder().append(
				userBean.getFansCount()).toString());
		tv_attention_count.setText(new StringBuilder().append(
				userBean.getAttentionCount()).toString());

		// The sex value is compared with one fixed string; any other value, including an empty
		// one, shows the female icon.
		if (userBean.getSex().equals("男")) {
			iv_sex.setImageResource(R.drawable.male);
		} else {
			iv_sex.setImageResource(R.drawable.female);
		}
		// On load, the follow button reflects the attention flag from the info reply.
		if(userBean.isAttention()){
			iv_attention.setImageResource(R.drawable.profile_btn_icn_check);
			tv_attention.setText("已关注");
		}else{
			iv_attention.setImageResource(R.drawable.add_attention);
			tv_attention.setText("关注");
		}
		
	}

	

	/**
	 * 关注或者取消关注用戶
	 */
	private void request_attention() {
		AbLogUtil.d("attention", "开始关注或者取消关注");
		// 判断网络
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			// This sends the viewer and the profile user as the pair to toggle; the same endpoint
			// serves both follow and unfollow.
			params.put("user_id", getLocalUserId());
			params.put("user2_id", user_id);
			String url = "http://203.0.113.34/Dorvitra/app/users/attentions/save/";
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
					// The dialog is created in onStart and dismissed in onFinish, so it covers the
					// whole request.
					mLoading = RefreshDialog.createLoadingDialog(UserHomeActivity.this);
					mLoading.show();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(UserHomeActivity.this, content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						String result = jsonObject.getString("result");

						if (result.equals("success")) {
							AbLogUtil.d("attention", content);
							// The button is redrawn from the server's flag rather than flipped
							// locally; a missing flag throws JSONException, which is printed, and
							// the button stays as it was.
							boolean att = jsonObject.getBoolean("attention");
							if(att){
								iv_attention.setImageResource(R.drawable.profile_btn_icn_check);
								tv_attention.setText("已关注");
								attention = true;
							}else{
								attention = false;
								iv_attention.setImageResource(R.drawable.add_attention);
								tv_attention.setText("关注");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(UserHomeActivity.this,
							error.getMessage());
				}

				@Override
				public void onFinish() {
					mLoading.dismiss();
				}
			});

		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return with data under this code reloads the page for the returned user_id, whatever
		// the result code.
		if (requestCode == REQUEST_CODE_ATTENTION && data != null){
			user_id = data.getStringExtra("user_id");
			//重新加载用户信息和模块信息
			
			//加载用户信息
			request_user_info();
			//加载作品
			FragmentWorks.user_id = user_id;
			FragmentWorks.mList.clear();
			FragmentWorks.currentPage = 1;
			//加载相册
			FragmentPhoto.user_id = user_id;
			FragmentPhoto.mList.clear();
			//加载tab
			initTab();
			
		}
		// This can run right after the reload above; when a list screen returns
		// UserDynamicAdapter.RESULT_CODE, the chosen work_id is passed up with the same code and
		// this screen finishes.
		if(requestCode == REQUEST_CODE_ATTENTION && resultCode == UserDynamicAdapter.RESULT_CODE && data!= null){
			String work_id = data.getStringExtra("work_id");
			Intent intent = new Intent();
			intent.putExtra("work_id", work_id);
			setResult(UserDynamicAdapter.RESULT_CODE, intent);
			finish();
		}
	}

}
