/*
 * Shows one music space: on create it builds the views, gives the banner pager a 2:1 size and
 * posts a request for the space, sending the device location when the app has one. On success the
 * response fills bean, which feeds the banner photos and the name, address and phone texts. The
 * activity entries are then appended to mList, which backs the list, so a tapped row's position
 * picks the entry handed to the detail screen. The talk icon opens messaging only after the login
 * check passes, and each resume reconfigures the top bar shared through MainActivity.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.adapter.ActivityAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.bean.ActivityInfoBean;
import com.dorvitra.yuewangmusic.bean.SpaceInfoBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.ListViewUtil;
import com.dorvitra.yuewangmusic.view.TagViewPager;
import com.dorvitra.yuewangmusic.view.TopView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DorvitraSpaceActivity extends BaseActivity implements
		View.OnClickListener,AbPullToRefreshView.OnFooterLoadListener {
	private ImageView iv_talk;
	private ScrollView sv;

	private TagViewPager viewPager = null;

	private TextView tv_space_address;
	private TextView tv_space_phone;
	private TextView tv_space_name;
	
	private ActivityAdapter adapter;

	MyApplication app;

	private SpaceInfoBean bean;
	private Dialog mLoading;
	
	private int currentPage = 1;
	private int totalPage;
	private int pageSize = 15;
	/**
	 * Backs the list adapter directly, so a row position from the click handler indexes this list
	 * in the same order the rows show.
	 */
	public List<ActivityInfoBean> mList = new ArrayList<ActivityInfoBean>();
	
	private GridView mGridView = null;
	private ListView mListView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		setContentView(R.layout.activity_dorvitra_space);
		initTitle();
		initView();
		initListener();
		// Runs last because the response handler writes into the views and the list that the
		// earlier calls set up.
		request_space_info();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The top bar belongs to MainActivity and is set up again on each resume, so this screen's
		// title and buttons show whenever it returns to the front.
		TopView topView = MainActivity.getTopView();
		topView.showAll();
		topView.setActivity(this);
		topView.showLeftBtn();
		topView.setTitle("音乐空间");
		topView.showTitle();
		topView.hideSpinner();
		topView.removeTitleListener();
		topView.hideCenterSearch();
		// Relies on this activity being hosted by a MainActivity parent; the cast throws
		// ClassCastException otherwise.
		MainActivity activity = (MainActivity) getParent();
		topView.setLeftBtnListener(activity);
		topView.setRightBtnListener(activity);
	}

	private void initTitle() {

	}

	private void initView() {
		sv = (ScrollView) findViewById(R.id.mScrollView);
		mGridView = (GridView) findViewById(R.id.mGridView);
		mListView = (ListView) findViewById(R.id.mListView);
		tv_space_name= (TextView) findViewById(R.id.tv_space_name);
		tv_space_address= (TextView) findViewById(R.id.tv_space_address);
		tv_space_phone= (TextView) findViewById(R.id.tv_space_phone);
		iv_talk = (ImageView) findViewById(R.id.iv_talk);
		initHeadView();
	}

	private void initHeadView() {
		viewPager = (TagViewPager) findViewById(R.id.mTagViewPager);
		initTagViewPager();
	}

	private void initTagViewPager() {
		viewPager.init(R.drawable.tagvewpager_point01,
				R.drawable.tagvewpager_point02, 14, 5, 2, 20);
		viewPager.setAutoNext(true, 5000);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
		// Width comes from the stored "screen_width" value and height is half of it, e.g. 1080
		// gives 540, for a 2:1 banner.
		params.width = AbSharedUtil.getInt(this, "screen_width");
		params.height = params.width / 2;
		viewPager.setLayoutParams(params);
	}
	
	private void initData(){
		tv_space_name.setText(bean.getDorvitra_name());
		tv_space_address.setText(bean.getAddress());
		tv_space_phone.setText(bean.getPhone());
	}

	private void initListener() {
		iv_talk.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The entry is passed whole as a Serializable, so the detail screen gets the same
				// fields the row was built from.
				bundle.putSerializable("activity_info", mList.get(position));
				CommonUtil.gotoActivityWithData(DorvitraSpaceActivity.this,
						DorvitraDetailActivity.class, bundle, false);
			}
		});
	}

	public void request_space_info() {
		// Without a network nothing is sent, no loading dialog appears and the screen keeps its
		// empty fields.
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			String url = "http://203.0.113.34/Dorvitra/app/space/view/";
			// Latitude and longitude go as strings and are sent only when a location fix exists;
			// otherwise the post carries no parameters.
			if (app.getMLoc() != null) {
				params.put("lat", String.valueOf(app.getMLoc().getLatitude()));
				params.put("lng", String.valueOf(app.getMLoc().getLongitude()));
			}
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						String result = jsonObject.getString("result");
						// Any other result value is ignored, and a missing key raises
						// JSONException, which is only printed, so the screen may stay partly
						// filled.
						if (result.equals("success")) {
							JSONObject resultObject = jsonObject
									.getJSONObject("spaceInfo");
							bean = gson.fromJson(resultObject.toString(),
									SpaceInfoBean.class);
							// bean must be assigned first, since both getPhotos and initData read
							// it.
							getPhotos();
							initData();
							JSONArray resultObjectArray_activity_list = jsonObject
									.getJSONArray("activityList");
							// Each array element goes back to text and through Gson into an
							// ActivityInfoBean; entries are appended, never replaced.
							for (int i = 0; i < resultObjectArray_activity_list
									.length(); i++) {
								JSONObject jo = resultObjectArray_activity_list
										.getJSONObject(i);
								ActivityInfoBean activityBean = gson.fromJson(jo.toString(),
										ActivityInfoBean.class);
								mList.add(activityBean);
							}
							adapter = new ActivityAdapter(DorvitraSpaceActivity.this,
									mList);
							mListView.setAdapter(adapter);
							ListViewUtil
									.setListViewHeightBasedOnChildren(mListView);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(DorvitraSpaceActivity.this,
							error.getMessage());
				}

				@Override
				public void onFinish() {
					// 结束
					mLoading.dismiss();
				}

				@Override
				public void onStart() {
					// 开始
					mLoading = RefreshDialog
							.createLoadingDialog(DorvitraSpaceActivity.this);
					mLoading.show();
				}
			});
		}
	}

	public void getPhotos() {
		// The pager calls this once per page; each page is a full-width ImageView at half that
		// height, loaded from the server prefix joined with that photo's logo path.
		viewPager.setOnGetView(new TagViewPager.OnGetView() {
			@Override
			public View getView(ViewGroup container, int position) {
				ImageView iv = new ImageView(DorvitraSpaceActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
				layoutParams.width = CommonUtil
						.getScreenWidth(DorvitraSpaceActivity.this);
				layoutParams.height = layoutParams.width / 2;
				iv.setLayoutParams(layoutParams);
				ImageLoader.getInstance().displayImage(
						"http://203.0.113.34/Dorvitra/"
								+ bean.getPics().get(position).getLogo(), iv,
						MyDisplayImage.getHomeAdsImage());
				container.addView(iv);
				// Tags each page by index, e.g. "users2" for the third photo.
				iv.setTag("users" + position);
				return iv;
			}

		});
		// Page count equals the number of photos, set after the callback so pages can be built; an
		// empty photo list gives no pages.
		viewPager.setAdapter(bean.getPics().size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_talk:
			if (isLoginAndToLogin()) {
				Bundle bundle = new Bundle();
				// Opens the message screen for the fixed "official_account" id rather than for any
				// user from this space.
				bundle.putString("user_id", "official_account");
				CommonUtil.gotoActivityWithData(this, MessageActivity.class,
						bundle, false);
			}
			break;
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		
	}

}
