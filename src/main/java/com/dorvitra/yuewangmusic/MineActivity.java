/*
 * Shows the signed-in user's own profile page inside MainActivity, which owns the shared TopView.
 * Each onResume branches on login state: when logged in, it shows the profile panels and the
 * unread badge, fetches the profile from the server and rebuilds the works and favorites tabs;
 * when logged out, it hides them and shows the login prompt. A successful profile response is
 * parsed into userBean, and getUserInfo copies it into the views. Clicks open other user screens,
 * passing user_id, and onActivityResult can switch user_id or pass a work id back to the caller.
 */
package com.dorvitra.yuewangmusic;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.dorvitra.yuewangmusic.adapter.UserDynamicAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.bean.UserInfoBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.fragment.FragmentFavorite;
import com.dorvitra.yuewangmusic.fragment.FragmentMyWorks;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.ExampleUtil;
import com.dorvitra.yuewangmusic.util.FileUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;
import com.dorvitra.yuewangmusic.view.MyAbSlidingTabView;
import com.dorvitra.yuewangmusic.view.TopView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sent as the "request_code" extra to the dynamic, gift, fans and attention screens.
	 */
	public static final int REQUEST_CODE_MINE = 3;
	private static final int REQUEST_CODE_LOGIN = 2;
	private static final int REQUEST_CODE_LOGOUT = 4;


	/**
	 * Checked by two branches in onActivityResult, one for a returned user id and one for a
	 * returned work id.
	 */
	private static final int REQUEST_CODE_ATTENTION = 1;
	private TextView tv_back;
	private MessageReceiver mMessageReceiver;
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * The only action the filter in registerMessageReceiver accepts and the only one
	 * MessageReceiver acts on.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";


	/**
	 * Kept parallel with tabTexts, so tabTexts.get(i) labels mFragments.get(i); initTab clears and
	 * refills both on every logged-in resume.
	 */
	List<Fragment> mFragments = new ArrayList<Fragment>();
	List<String> tabTexts = new ArrayList<String>();
	private LinearLayout ll_user_info,ll_msg_edit;
	private ScrollView mScrollView;
	public MyAbSlidingTabView mAbSlidingTabView = null;
	private TextView tv_photo_count;
	private TextView tv_download_count;
	private TextView tv_nick_name;
	private TextView tv_fans_count,tv_attention;
	private TextView tv_attention_count;
	private TextView tv_gift_count;
	private TextView tv_dynamic_count;
	private TextView tv_user_type;
	private TextView tv_sign;
	private ImageView iv_sex;
	private ImageView iv_bg;
	private CircleImageView1 avatar;
	private LinearLayout ll_icon,ll_attention,ll_download,ll_photo,ll_gift,ll_fans,ll_dynamic,ll_message,ll_info,ll_edit;
	private TextView tv_login;
	private ImageView iv_message;
	/**
	 * Created in onCreate once iv_message is found; showMessageCount and onClick show and hide it.
	 */
	BadgeView bv ;
	/**
	 * Null until the first profile response with result "success" has been parsed.
	 */
	private UserInfoBean userBean;
	private AbTitleBar mAbTitleBar = null;
	private ImageView iv_attention;
	/**
	 * Set to the local user id on each logged-in resume; onActivityResult may replace it with
	 * another user's id.
	 */
	private String user_id;
	/**
	 * Alpha values use the 0-255 scale, so 200 leaves the background about 78% opaque and 100
	 * about 39%.
	 */
	private int alpha = 200;
	private int alpha2 = 100;
	private int alpha_title = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		initView();
		// Must follow initView, because the badge attaches to iv_message, which is only looked up
		// there.
		bv=new BadgeView(this, iv_message);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The TopView is owned by MainActivity, so this screen sets its title, buttons and
		// listeners again every time it comes to the front.
		TopView topView = MainActivity.getTopView();
		topView.showAll();
		topView.setActivity(this);
		// 设置左侧图片显示
		topView.showLeftBtn();
		topView.setTitle("我的乐王");
		topView.showTitle();
		topView.removeTitleListener();
		topView.hideSpinner();
		topView.hideCenterSearch();
		// Requires this activity to be hosted inside MainActivity; any other parent makes the cast
		// fail.
		MainActivity activity = (MainActivity) getParent();
		topView.setLeftBtnListener(activity);
		topView.setRightBtnListener(activity);

		if(isLogin()){
			showMessageCount();
			user_id = getLocalUserId();
			ll_icon.setVisibility(View.VISIBLE);
			ll_user_info.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.GONE);
			ll_info.setVisibility(View.GONE);
			ll_msg_edit.setVisibility(View.VISIBLE);
			mAbSlidingTabView.setVisibility(View.VISIBLE);


			// request_user_info uses the user_id set just above, and initTab resets the tab state
			// so repeated resumes never stack duplicate tabs.
			request_user_info();
			initTab();
		}else{
			ll_user_info.setVisibility(View.GONE);
			ll_icon.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			ll_info.setVisibility(View.VISIBLE);
			ll_msg_edit.setVisibility(View.GONE);
			mAbSlidingTabView.setVisibility(View.GONE);
			// Resets the avatar so a picture from an earlier login does not stay on screen.
			avatar.setImageResource(R.drawable.default_head);
		}

	}


	/** The unread message count (pref messageCount) on the message icon's badge. */
	void showMessageCount() {
		// A missing or empty preference and the value "0" both hide the badge; any other value,
		// such as "5", is shown as the badge text.
		if(TextUtils.isEmpty(AbSharedUtil.getString(this, "messageCount")))
		{
			bv.hide();
		}else{
			if(AbSharedUtil.getString(this, "messageCount").equals("0")){
				bv.hide();
			}else{
				bv.setText(AbSharedUtil.getString(this, "messageCount"));//显示的文字

				bv.setTextSize(7);//字体大小

				bv.setBadgeMargin(0, -3);//距右边距离，和上边距离
				bv.show();  //显示
			}

		}
	}

	/**
	 * Sets up the AbTitleBar that BaseActivity supplies, using the gift title, the back-button
	 * logo and a black background.
	 */
	private void initTitle() {
		mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.send_gift);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.black);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}



	/**
	 * Looks up every view and wires the click listeners, so it must run after setContentView.
	 */
	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		mAbSlidingTabView = (MyAbSlidingTabView) findViewById(R.id.mAbSlidingTabView);
		ll_user_info =(LinearLayout) findViewById(R.id.ll_user_info);
		ll_msg_edit = (LinearLayout) findViewById(R.id.ll_msg_edit);
		// Raises the message/edit bar above the sibling views it overlaps, so it stays visible and
		// can be tapped.
		ll_msg_edit.bringToFront();
		ll_edit =(LinearLayout) findViewById(R.id.ll_edit);
		ll_edit.setOnClickListener(this);
		tv_login = (TextView) findViewById(R.id.tv_login);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		ll_message.setOnClickListener(this);

		ll_dynamic = (LinearLayout) findViewById(R.id.ll_dynamic);
		ll_dynamic .setOnClickListener(this);

		ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
		ll_attention.setOnClickListener(this);

		ll_fans = (LinearLayout) findViewById(R.id.ll_fans);
		ll_fans.setOnClickListener(this);

		ll_gift = (LinearLayout) findViewById(R.id.ll_gift);
		ll_gift.setOnClickListener(this);

		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		ll_photo.setOnClickListener(this);
		ll_download = (LinearLayout) findViewById(R.id.ll_download);
		ll_download.setOnClickListener(this);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		iv_bg.setAlpha(alpha);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_message.setOnClickListener(this);

		avatar = (CircleImageView1) findViewById(R.id.avatar);
		avatar.setOnClickListener(this);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);
		tv_sign = (TextView) findViewById(R.id.tv_user_sign);
		tv_dynamic_count = (TextView) findViewById(R.id.tv_dynamic_count);
		tv_gift_count = (TextView) findViewById(R.id.tv_gift_count);
		tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);
		tv_attention_count = (TextView) findViewById(R.id.tv_attention_count);
		tv_photo_count = (TextView) findViewById(R.id.tv_photo_count);
		tv_download_count = (TextView) findViewById(R.id.tv_download_count);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);

		ll_icon = (LinearLayout) findViewById(R.id.ll_icon);
		ll_icon.getBackground().setAlpha(alpha2);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();//取背景图当前的布局参数

		layoutParams.width = CommonUtil.getScreenWidth(this);// 宽度设为屏幕宽度
		// On a screen 1080 px wide, for example, the background becomes 1080 x 540.
		layoutParams.height =layoutParams.width*1/2;// 高度设为宽度的一半
	}





	/**
	 * Clears the static lists and resets the page counters of both fragment classes before
	 * creating new fragments, so the new tabs start again from page 1 with empty lists.
	 */
	private void initTab() {
		mFragments.clear();
		tabTexts.clear();
		mAbSlidingTabView.removeAllItemViews();
		FragmentMyWorks.mList.clear();
		FragmentMyWorks.mNewList.clear();
		FragmentMyWorks.currentPage = 1;

		FragmentFavorite.mList.clear();
		FragmentFavorite.mNewList.clear();
		FragmentFavorite.currentPage = 1;
		System.out.println("!!!!!!111111111");
		// A limit of 2 keeps both pages alive, so switching tabs does not reload either list.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(2);
		// Both fragments receive the local user id, not user_id, so the tabs always show the
		// signed-in user even after user_id is switched.
		Fragment  fragment_mine_works = new FragmentMyWorks(getLocalUserId());
		Fragment fragment_favorites = new FragmentFavorite(getLocalUserId());

		mFragments.add(fragment_mine_works);
		mFragments.add(fragment_favorites);
		tabTexts.add("我的作品");
		tabTexts.add("我的收藏");

		System.out.println("!!!!!!2222222");
		mAbSlidingTabView.setTabTextColor(Color.WHITE);
		mAbSlidingTabView.setTabSelectColor(Color.WHITE);
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mAbSlidingTabView.setBackgroundResource(R.color.black);
		System.out.println("!!!!!!33333");
		// The tab order follows the list order: works first, then favorites.
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);


		mAbSlidingTabView.setTabPadding(20, 8, 20, 8);
		System.out.println("!!!!!!44444");
	}

	private void initListener() {
		// On each move event, reports the bottom once the child's measured height is at most the
		// visible height plus scrollY; for example, a child 2000 high in a view 800 high reaches
		// the bottom at scrollY 1200.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// 滚动到底部时提示
					if (v.getScrollY() > 0
							&& mScrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight()
							+ v.getScrollY()) {
						myToast("bottom");
					}
					break;
				default:
					break;
				}
				// Returning false lets the ScrollView go on handling the touch and scrolling
				// normally.
				return false;
			}
		});


	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_message:
		case R.id.ll_message:
		// Stores "0" before leaving, so showMessageCount keeps the badge hidden when this screen
		// resumes.
		AbSharedUtil.putString(this,"messageCount","0");
		bv.hide();
			CommonUtil.gotoActivity(this, UserMessageActivity.class, false);
			break;
		case R.id.ll_edit:
			Bundle bundle = new Bundle();
			bundle.putString("user_id", user_id);
			// userBean is passed as it is and may still be null if the profile has not loaded.
			bundle.putSerializable("user_info", userBean);
			CommonUtil.gotoActivityWithData(this, UserEditActivity.class, bundle, false);
			break;
		case R.id.avatar:
			// The avatar only reacts when logged out; onActivityResult does nothing for the login
			// code, so the page is refreshed by the onResume that follows.
			if(!isLogin()){
				CommonUtil.gotoActivityForResult(this, LoginActivity.class,REQUEST_CODE_LOGIN, false);
			}
			break;
		case R.id.ll_dynamic:
			if(userBean == null) break; // the profile has not loaded yet
			Bundle bundle1 = new Bundle();
			bundle1.putString("user_id", user_id);
			bundle1.putString("nick_name", userBean.getNick_name());
			bundle1.putString("avatar", userBean.getImage());
			bundle1.putInt("request_code", REQUEST_CODE_MINE);

			CommonUtil.gotoActivityWithData(this, UserDynamicActivity.class, bundle1, false);
			break;
		case R.id.ll_gift:
			Bundle bundle2 = new Bundle();
			bundle2.putString("user_id", user_id);
			bundle2.putInt("request_code", REQUEST_CODE_MINE);
			CommonUtil.gotoActivityWithData(this, UserGiftsActivity.class, bundle2, false);

			break;
		case R.id.ll_fans:
			Bundle bundle3 = new Bundle();
			bundle3.putString("user_id", user_id);
			bundle3.putInt("request_code", REQUEST_CODE_MINE);
			CommonUtil.gotoActivityWithData(this, UserFansActivity.class, bundle3, false);

			break;
		case R.id.ll_attention:
			Bundle bundle4 = new Bundle();
			bundle4.putString("user_id", user_id);
			bundle4.putInt("request_code", REQUEST_CODE_MINE);
			CommonUtil.gotoActivityWithData(this, UserAttentionsActivity.class, bundle4, false);

			break;
		case R.id.ll_photo:
			// Photos open only when isLoginAndToLogin returns true.
			if(isLoginAndToLogin()){
				Bundle bundle5 = new Bundle();
				bundle5.putString("user_id", user_id);
				CommonUtil.gotoActivityWithData(this, UserPhotosActivity.class, bundle5, false);
			}
			break;
		case R.id.ll_download:
			CommonUtil.gotoActivity(this, UserDownloadActivity.class, false);

			break;
		default:
			break;
		}
	}



	private void request_user_info() {
		AbLogUtil.d("user_info","开始获取用户信息");
		// With no network, nothing is requested and the views keep their previous values.
		if(HttpUtils_2.checkNetWork(this)){
			AbRequestParams params = new AbRequestParams();
			// local_user_id is sent only when a local id exists; the profile being viewed is the
			// user_id at the end of the URL.
			if(!TextUtils.isEmpty(getLocalUserId())){
				params.put("local_user_id", getLocalUserId());
			}
			String url = "http://203.0.113.10/Dorvitra/app/users/view/"+user_id;
			httpUtil.post(url, params,new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Only the result "success" updates userBean and the views; any other
						// result is ignored, and malformed JSON is only printed.
						if(jsonObject.getString("result").equals("success")){
							JSONObject resultObject = jsonObject.getJSONObject("userInfo");
							userBean = gson.fromJson(resultObject.toString(), UserInfoBean.class);
							getUserInfo();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}



				@Override
				public void onFailure(int statusCode, String content,Throwable error) {
					AbToastUtil.showToast(MineActivity.this, error.getMessage());
				}

				@Override
				public void onFinish() {
				}

			});
		}
	}


	/**
	 * Needs a non-null userBean, which is why it is called only after a successful parse.
	 */
	private void getUserInfo() {
		if(!TextUtils.isEmpty(userBean.getIndex_image())){
			ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(userBean.getIndex_image()), iv_bg,
					MyDisplayImage.getHomeAdsImage());
		}else{
			// Without an index_image, the default profile background is used instead of a
			// downloaded one.
			iv_bg.setBackgroundResource(R.drawable.bg_profile);
		}
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(userBean.getImage()), avatar,
				MyDisplayImage.getHomeAdsImage());
		tv_nick_name.setText(userBean.getNick_name());
		tv_user_type.setText(userBean.getType_name());
		tv_sign.setText(userBean.getSign());
		tv_dynamic_count.setText(userBean.getDynamicCount()+"");
		tv_gift_count.setText(userBean.getGiftCount()+"");
		tv_fans_count.setText(userBean.getFansCount() + "");
		tv_attention_count.setText(userBean.getAttentionCount()+"");
		tv_photo_count.setText(userBean.getPhotoCount()+"");
		// The download count is the result of FileUtil.getFiles on the local music path, not a
		// value from the server.
		tv_download_count.setText(FileUtil.getFiles(MyApplication.musicPath)+"");
		// Only the exact value "男" shows the male icon; every other value shows the female icon.
		if(userBean.getSex().equals("男")){
			iv_sex.setImageResource(R.drawable.male);
		}else{
			iv_sex.setImageResource(R.drawable.female);
		}


	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result carrying a user id from the attention flow switches user_id to the returned id and
		// reloads that user's profile; one carrying a work id (UserDynamicAdapter.RESULT_CODE) is handed on.
		if(requestCode ==REQUEST_CODE_ATTENTION&&data!=null&&data.hasExtra("user_id"))
		{
			user_id = data.getStringExtra("user_id");
			request_user_info();
		}else if(requestCode==REQUEST_CODE_LOGIN&&data!=null){
		}else if(requestCode==REQUEST_CODE_LOGIN&&data==null){
		}else if(requestCode == REQUEST_CODE_ATTENTION && resultCode == UserDynamicAdapter.RESULT_CODE && null != data){
			String work_id = data.getStringExtra("work_id");
			Intent intent=new Intent();
			intent.putExtra("work_id",work_id);
			this.setResult(UserDynamicAdapter.RESULT_CODE, intent);
			MineActivity.this.finish();
		}
	}



	public void registerMessageReceiver() {
		// Each call builds a new receiver; the filter's SYSTEM_HIGH_PRIORITY matters only for
		// ordered broadcasts.
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds text such as "message : hi\n" and adds an "extras : ..." line only when
			// extras is not empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}


			}
		}
	}
}
