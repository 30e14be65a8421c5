/*
 * Builds the home screen, a pull-to-refresh list whose only content is a header holding an
 * auto-scrolling banner and four sections of works stacked below it. requestTask_ads posts to the
 * index endpoint on first create, on pull-down and on the reload button. On a "success" result it
 * calls clear, then fills the ad list and four work lists from the JSON arrays, inflating one
 * section view per list into ll_mainhomehead_add in the order recommend, artist, singer, new. Each
 * image gets a string tag made of a prefix plus its slot index, and onClick maps that tag back to
 * the same list position to open an ad target or PlayMusicActivity with a works_id.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.HomeAdsBean;
import com.dorvitra.yuewangmusic.bean.HomeWorksBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.view.TagViewPager;
import com.dorvitra.yuewangmusic.view.TopView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the header-refresh, footer-load and click listeners itself, so the banner pages,
 * every section image, the more link and the reload button all route through this activity's
 * onClick.
 */
public class HomeActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
		View.OnClickListener, AbPullToRefreshView.OnFooterLoadListener {

	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;

	private View headView = null;
	private TagViewPager viewPager = null;

	/**
	 * Each section keeps a bean list and an image URL list that are filled in the same loop, so
	 * index i in one always matches index i in the other; clear empties every pair together.
	 */
	private List<HomeAdsBean> listAds = new ArrayList<HomeAdsBean>();
	private List<HomeWorksBean> listTj = new ArrayList<HomeWorksBean>();
	private List<HomeWorksBean> listArtist = new ArrayList<HomeWorksBean>();
	private List<HomeWorksBean> listUsers = new ArrayList<HomeWorksBean>();
	private List<HomeWorksBean> listNewUsers = new ArrayList<HomeWorksBean>();
	/**
	 * Banner image URLs, read by position inside the pager's getView, so page n shows
	 * imageList.get(n) and its click opens listAds.get(n).
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	private ArrayList<String> imageListTj = new ArrayList<String>();
	private ArrayList<String> imageListArtist = new ArrayList<String>();
	private ArrayList<String> imageListUsers = new ArrayList<String>();
	private ArrayList<String> imageListNewUsers = new ArrayList<String>();
	private TextView tv_tj_more, tv_new_more, tv_singer_more, tv_artist_more;
	/**
	 * Emptied by removeAllViews in clear on every successful load and then refilled with the four
	 * section views, so its children never pile up across refreshes.
	 */
	private LinearLayout ll_mainhomehead_add; // 轮播图之后布局的添加

	/**
	 * Applied to each caption background on the 0 to 255 alpha scale, so 30 leaves the background
	 * about 12 percent opaque.
	 */
	private int alpha = 30;
	/**
	 * Total horizontal spacing in dp subtracted before splitting a row into three equal cells; if
	 * dip2px(40) gives 120 on a 1080 px wide screen, each cell is (1080 - 120) * 1 / 3 = 320 px.
	 */
	private int paddingSpace = (10 + 10 + 10 + 10);

	private View ll_nonetwork;// 无网络显示布局
	private View loading_big;
	private ProgressDialog progressDialog;
	/**
	 * Loaded once in initviews from the bundled font and applied to the artist and singer section
	 * titles.
	 */
	Typeface face;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_home);
		// The views must be looked up first, because the listener and drawable calls below
		// dereference mAbPullToRefreshView.
		initviews();

		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// Only pull-down refresh is used; with load-more disabled, onFooterLoad has nothing to do.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		initHeadView();

		// The header is added before setAdapter, which older ListView versions require; all
		// content lives in this header.
		mListView.addHeaderView(headView);
		// A null adapter means the list has no rows of its own, only the header view added above.
		mListView.setAdapter(null);

		// First load; later loads come from onHeaderRefresh and the reload button.
		requestTask_ads();// 首次加载

	}

	private void initviews() {
		mAbPullToRefreshView = (AbPullToRefreshView) this
				.findViewById(R.id.mPullRefreshView);
		mListView = (ListView) this.findViewById(R.id.mListView);
		mListView.setVisibility(View.VISIBLE);
		ll_nonetwork = findViewById(R.id.ll_nonetwork);
		loading_big = findViewById(R.id.loading_big);
		face = Typeface.createFromAsset(getAssets(), "fonts/kunlun.ttf");
	}

	/**
	 * 初始化轮播图
	 */
	private void initHeadView() {
		headView = LayoutInflater.from(this).inflate(
				R.layout.layout_main_home_gridview_head, null);
		// The pager and the section container both live inside the inflated header, so they are
		// scrolled by the list as a single unit.
		viewPager = (TagViewPager) headView.findViewById(R.id.mTagViewPager);
		ll_mainhomehead_add = (LinearLayout) headView
				.findViewById(R.id.ll_mainhomehead_add);
		initTagViewPager();
	}

	/**
	 * Created anew in each request's onStart and dismissed in that request's onFinish, so the
	 * field always holds the dialog of the latest request.
	 */
	private Dialog mLoading;

	/**
	 * 初始化轮播控件
	 */
	private void initTagViewPager() {
		viewPager.init(R.drawable.tagvewpager_point01,
				R.drawable.tagvewpager_point02, 14, 5, 2, 20);
		viewPager.setAutoNext(true, 5000); // 自动播放

		AbLogUtil.i(this, "轮播图宽度" + AbSharedUtil.getInt(this, "screen_width"));

		// The cast requires the pager's parent in the head layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager
				.getLayoutParams();
		// Width comes from the value stored under "screen_width" in shared preferences.
		params.width = AbSharedUtil.getInt(this, "screen_width");
		// Integer halving, e.g. a stored width of 1080 gives a 540 px high pager.
		params.height = params.width / 2;
		viewPager.setLayoutParams(params);
	}

	/**
	 * 加载首页轮播图及各列表数据
	 */
	private void requestTask_ads() {
		// With no connectivity no request is sent; the else branch below decides what stays
		// visible.
		if (HttpUtils_2.checkNetWork(HomeActivity.this)) {

			// 请求参数
			AbRequestParams params = new AbRequestParams();
			// 请求url
			String url = "http://203.0.113.34/Dorvitra/app/index/list";
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				// The loading dialog is shown for every request, including pull-down refreshes.
				@Override
				public void onStart() {
					// 获取数据中
					mLoading = RefreshDialog.createLoadingDialog(HomeActivity.this);
					mLoading.show();
				}

				@Override
				public void onFinish() {
					// Stops the pull-down indicator whether the request succeeded or failed.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					// 获取数据完成
					mLoading.dismiss();
					loading_big.setVisibility(View.GONE);
				}

				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(HomeActivity.this, content);
					Gson gson = new Gson();
					JSONObject jsonObject;
					try {
						// A malformed body or any missing key makes getString or getJSONArray
						// throw JSONException; the catch below logs it, and sections already
						// appended before the throw stay on screen.
						jsonObject = new JSONObject(content);
						String result = jsonObject.getString("result");
						// Any other result value leaves the previous content untouched, because
						// clear runs only inside this branch; clearing first stops a refresh from
						// duplicating list entries and section views.
						if (result.equals("success")) {
							// 判断网络返回成功
							clear();

							JSONArray resultObjectArray = jsonObject
									.getJSONArray("adList");
							for (int i = 0; i < resultObjectArray.length(); i++) {
								HomeAdsBean homeAdsBean = gson.fromJson(resultObjectArray.getJSONObject(i)
										.toString(), HomeAdsBean.class);
								listAds.add(homeAdsBean);
								// Each URL is the server base joined with the bean's relative
								// path, appended at the same index as the bean.
								imageList.add("http://203.0.113.34/Dorvitra/" + homeAdsBean.getPath());
							}
							// Supplies one ImageView per banner page; the view is added to the
							// container here and also returned to the pager.
							viewPager
									.setOnGetView(new TagViewPager.OnGetView() {
										@Override
										public View getView(ViewGroup container,
												int position) {
											ImageView iv = new ImageView(
													HomeActivity.this);
											iv.setScaleType(ImageView.ScaleType.FIT_XY);
											// getLayoutParams returns the pager's own params
											// object, so the width and height set below also
											// change the params the pager holds, and the same
											// object is then given to the image.
											ViewGroup.LayoutParams layoutParams = viewPager
													.getLayoutParams();

											// 宽度为屏幕宽度，高度为宽度的3/7
											layoutParams.width = CommonUtil
													.getScreenWidth(HomeActivity.this);
											// Height is 3/7 of the screen width in integer math,
											// e.g. 1080 * 3 / 7 = 462 px.
											layoutParams.height = layoutParams.width * 3 / 7;

											iv.setLayoutParams(layoutParams);
											ImageLoader.getInstance().displayImage(
													imageList.get(position), iv,
													MyDisplayImage.getHomeAdsImage());
											container.addView(iv);
											// The "users" prefix plus page position is what
											// onClick matches to pick the ad at that index.
											iv.setTag("users" + position);
											iv.setOnClickListener(HomeActivity.this);
											return iv;
										}
									});
							// The page count equals the number of ads just parsed.
							viewPager.setAdapter(imageList.size());

							// 添加4个view分别是推荐,艺人,歌手,新人
							JSONArray resultObjectArray_tj = jsonObject
									.getJSONArray("tjList");
							// The recommend section uses its own layout, with one large slot
							// followed by two smaller ones, unlike the three equal cells of the
							// other sections.
							View tjView = mInflater.inflate(
									R.layout.layout_main_home_item2, null);
							tv_tj_more = (TextView) tjView
									.findViewById(R.id.tv_tj_more);
							tv_tj_more.setOnClickListener(HomeActivity.this);
							for (int i = 0; i < resultObjectArray_tj.length(); i++) {
								JSONObject jo = resultObjectArray_tj.getJSONObject(i);
								HomeWorksBean homeTjBean = gson.fromJson(jo.toString(),
										HomeWorksBean.class);
								listTj.add(homeTjBean);
								imageListTj.add("http://203.0.113.34/Dorvitra/" + homeTjBean.getPath());
							}

							// Every parsed work is stored, but only indices 0 to 2 get a slot;
							// with fewer than three works the remaining slots keep whatever the
							// layout defines.
							for (int j = 0; j < listTj.size(); j++) {

								if (j == 0) {
									ImageView iv = (ImageView) tjView
											.findViewById(R.id.iv_01);
									TextView tv = (TextView) tjView
											.findViewById(R.id.tv_01);
									tv.getBackground().setAlpha(alpha);// 0~255透明度值
									iv.setScaleType(ImageView.ScaleType.FIT_XY);
									ViewGroup.LayoutParams layoutParams = iv
											.getLayoutParams();
									// The first slot takes 3/5 of the screen width less 10 dp and
									// is 9 dp taller than wide; if dip2px(10) is 30 on a 1080 px
									// screen, width = 1050 * 3 / 5 = 630 and height = 630 plus
									// dip2px(9).
									layoutParams.width = ((CommonUtil
											.getScreenWidth(HomeActivity.this) - CommonUtil
											.dip2px(HomeActivity.this, 10)) * 3 / 5);
									layoutParams.height = layoutParams.width
											+ CommonUtil
													.dip2px(HomeActivity.this, 9);
									iv.setLayoutParams(layoutParams);
									ImageLoader.getInstance().displayImage(
											imageListTj.get(0), iv,
											MyDisplayImage.getHomeAdsImage());

									ViewGroup.LayoutParams layoutParams_tv = tv
											.getLayoutParams();
									layoutParams_tv.width = ((CommonUtil
											.getScreenWidth(HomeActivity.this) - CommonUtil
											.dip2px(HomeActivity.this, 10)) * 3 / 5);
									tv.setLayoutParams(layoutParams_tv);
									tv.setText("1."
											+ listTj.get(0).getWork_title()
											+ "  "
											+ listTj.get(0).getNick_name());

									iv.setTag("works" + j);
									iv.setOnClickListener(HomeActivity.this);
								} else if (j == 1) {
									ImageView iv = (ImageView) tjView
											.findViewById(R.id.iv_02);
									TextView tv = (TextView) tjView
											.findViewById(R.id.tv_02);
									tv.getBackground().setAlpha(alpha);// 0~255透明度值

									iv.setScaleType(ImageView.ScaleType.FIT_XY);
									ViewGroup.LayoutParams layoutParams = iv
											.getLayoutParams();
									layoutParams.width = ((CommonUtil
											.getScreenWidth(HomeActivity.this) - CommonUtil
											.dip2px(HomeActivity.this, 10)) * 2 / 5);
									// The second and third slots take 2/5 of the same width at a
									// 4:3 ratio, e.g. 1050 * 2 / 5 = 420 wide and 420 * 3 / 4 =
									// 315 high.
									layoutParams.height = layoutParams.width
											* 3
											/ 4;
									iv.setLayoutParams(layoutParams);
									ImageLoader.getInstance().displayImage(
											imageListTj.get(1), iv,
											MyDisplayImage.getHomeAdsImage());

									ViewGroup.LayoutParams layoutParams_tv = tv
											.getLayoutParams();
									layoutParams_tv.width = ((CommonUtil
											.getScreenWidth(HomeActivity.this) - CommonUtil
											.dip2px(HomeActivity.this, 10)) * 2 / 5);
									tv.setLayoutParams(layoutParams_tv);
									tv.setText("2."
											+ listTj.get(1).getWork_title()
											+ "  "
											+ listTj.get(1).getNick_name());
									iv.setTag("works" + j);
									iv.setOnClickListener(HomeActivity.this);
								} else if (j == 2) {
									ImageView iv = (ImageView) tjView
											.findViewById(R.id.iv_03);
									TextView tv = (TextView) tjView
											.findViewById(R.id.tv_03);
									tv.getBackground().setAlpha(alpha);// 0~255透明度值

									iv.setScaleType(ImageView.ScaleType.FIT_XY);
									ViewGroup.LayoutParams layoutParams = iv
											.getLayoutParams();
									layoutParams.width = ((CommonUtil
											.getScreenWidth(HomeActivity.this) - CommonUtil
											.dip2px(HomeActivity.this, 10)) * 2 / 5);
									layoutParams.height = layoutParams.width
											* 3
											/ 4;
									iv.setLayoutParams(layoutParams);
									ImageLoader.getInstance().displayImage(
											imageListTj.get(2), iv,
											MyDisplayImage.getHomeAdsImage());

									ViewGroup.LayoutParams layoutParams_tv = tv
											.getLayoutParams();
									layoutParams_tv.width = ((CommonUtil
											.getScreenWidth(HomeActivity.this) - CommonUtil
											.dip2px(HomeActivity.this, 10)) * 2 / 5);
									tv.setLayoutParams(layoutParams_tv);
									tv.setText("3."
											+ listTj.get(2).getWork_title()
											+ "  "
											+ listTj.get(2).getNick_name());
									iv.setTag("works" + j);
									iv.setOnClickListener(HomeActivity.this);
								}
							}

							// Added first, so the recommend section sits directly under the
							// banner.
							ll_mainhomehead_add.addView(tjView);

							// The three calls append in this order, which is the order the
							// sections appear; a JSONException in one skips the ones after it.
							getArtistList(jsonObject, gson);

							getUsersList(jsonObject, gson);

							getNewUsersList(jsonObject, gson);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs on success, on a non-success result and on a JSON error alike, so
						// the list reappears after the reload button hid it.
						mListView.setVisibility(View.VISIBLE);
					}
				}

				// 获取数据失败会调用这里
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					// On a failed request the list is hidden and the no-network layout is shown in
					// its place.
					AbToastUtil.showToast(HomeActivity.this, error.getMessage());
					mListView.setVisibility(View.GONE);
					ll_nonetwork.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// Offline with nothing loaded yet shows the no-network layout. Offline after a
			// successful load keeps the old content visible. Both paths end the header refresh so
			// the pull indicator stops, and hide the large loading view that reload shows.
			loading_big.setVisibility(View.GONE);
			if (listAds.size() == 0) {
				mListView.setVisibility(View.GONE);
				ll_nonetwork.setVisibility(View.VISIBLE);
				mAbPullToRefreshView.onHeaderRefreshFinish();
			} else {
				mListView.setVisibility(View.VISIBLE);
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}
	}

	// ------重新设置topView及其点击事件----------
	@Override
	protected void onResume() {
		super.onResume();
		// The title bar belongs to MainActivity and is reconfigured on each resume, since other
		// screens change it.
		TopView topView = MainActivity.getTopView();
		topView.setActivity(this);
		topView.showLeftBtn();
		topView.setTitle("乐王首页");
		topView.showTitle();
		topView.hideCenterSearch();
		// getParent must be a MainActivity, so this activity only works when hosted inside one;
		// its left and right buttons are handled there.
		MainActivity activity = (MainActivity) getParent();
		topView.setLeftBtnListener(activity);
		topView.setRightBtnListener(activity);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {

	}

	/**
	 * @see com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener#onHeaderRefresh(com.ab.view.pullview.AbPullToRefreshView)
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Pull-down simply repeats the full load; nothing is kept from the previous response
		// beyond what clear removes.
		requestTask_ads();
	}

	@Override
	public void onClick(View v) {
		// Every tag set in this class is a string of prefix plus index; views without a tag skip
		// straight to the id switch.
		String tag = (String) v.getTag();
		if (!TextUtils.isEmpty(tag)) {
			// The numeric suffix is the list index, e.g. "works1" reads listTj.get(1) and
			// "singer2" reads listUsers.get(2).
			switch (tag) {
			case "users0":
				goActivityByAdType(listAds.get(0).getAd_type(),
						listAds.get(0).getUrl());
				break;
			case "users1":
				goActivityByAdType(listAds.get(1).getAd_type(),
						listAds.get(1).getUrl());
				break;
			case "users2":
				goActivityByAdType(listAds.get(2).getAd_type(),
						listAds.get(2).getUrl());
				break;
			// A fourth banner page only shows a toast with its tag and opens nothing.
			case "users3":
				AbToastUtil.showToast(HomeActivity.this, "users3");
				break;

			// 推荐事件点击
			case "works0":
				Intent intent = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				intent.putExtra("works_id", listTj.get(0).getWorks_id());
				startActivity(intent);
				break;
			case "works1":
				Intent intent2 = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				intent2.putExtra("works_id", listTj.get(1).getWorks_id());
				startActivity(intent2);
				break;
			case "works2":
				Intent intent3 = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				intent3.putExtra("works_id", listTj.get(2).getWorks_id());
				startActivity(intent3);
				break;

			// 艺人事件点击
			case "artist0":
				Intent artist0_intent = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				artist0_intent.putExtra("works_id", listArtist.get(0).getWorks_id());
				startActivity(artist0_intent);
				
				break;
			case "artist1":
				Intent artist1_intent = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				artist1_intent.putExtra("works_id", listArtist.get(1)
						.getWorks_id());
				startActivity(artist1_intent);
				break;
			case "artist2":
				Intent artist2_intent = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				artist2_intent.putExtra("works_id", listArtist.get(2)
						.getWorks_id());
				startActivity(artist2_intent);
				break;

			// 新人
			case "new0":
				Intent new0_intent = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				new0_intent.putExtra("works_id", listNewUsers.get(0)
						.getWorks_id());
				startActivity(new0_intent);
				break;
			case "new1":
				Intent new1_intent = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				new1_intent.putExtra("works_id", listNewUsers.get(1)
						.getWorks_id());
				startActivity(new1_intent);
				break;
			case "new2":
				Intent new2_intent = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				new2_intent.putExtra("works_id", listNewUsers.get(2)
						.getWorks_id());
				startActivity(new2_intent);
				break;

			// 歌手
			case "singer0":
				Intent singer0_intent = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				singer0_intent.putExtra("works_id", listUsers.get(0)
						.getWorks_id());
				startActivity(singer0_intent);
				break;
			case "singer1":
				Intent singer1_intent = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				singer1_intent.putExtra("works_id", listUsers.get(1)
						.getWorks_id());
				startActivity(singer1_intent);
				break;
			case "singer2":
				Intent singer2_intent = new Intent(HomeActivity.this,
						PlayMusicActivity.class);
				singer2_intent.putExtra("works_id", listUsers.get(2)
						.getWorks_id());
				startActivity(singer2_intent);
				break;

			}
		}
		// Runs after the tag switch as well; its two cases are the more link and the reload
		// button, which are matched by id.
		switch (v.getId()) {

		case R.id.tv_tj_more:
			CommonUtil.gotoActivity(HomeActivity.this, DorvitraRecommendActivity.class,
					false);
			break;
		// Hides both the list and the no-network layout and shows the large loading view until
		// requestTask_ads finishes.
		case R.id.iv_reload:
			mListView.setVisibility(View.GONE);
			ll_nonetwork.setVisibility(View.GONE);
			loading_big.setVisibility(View.VISIBLE);
			requestTask_ads();
			break;
		}
	}

	/**
	 * 根据广告跳转
	 * 
	 * @param ad_type
	 *            广告类型
	 * @param url
	 *            链接，取最后一段作为ID
	 */
	private void goActivityByAdType(String ad_type, String url) {
		// The id is everything after the last slash, e.g. ".../work/123" gives "123"; with no
		// slash lastIndexOf is -1, so the whole url is used.
		String id = url.substring(url.lastIndexOf("/") + 1);
		// Only "user", "work" and "activity" open a screen; any other type does nothing on click.
		if (ad_type.equals("user")) {// 用户

			Bundle bundle = new Bundle();
			bundle.putString("user_id", id);
			CommonUtil.gotoActivityWithData(HomeActivity.this, UserInfoActivity.class,
					bundle, false);
		} else if (ad_type.equals("work")) {// 作品
			Bundle bundle = new Bundle();
			bundle.putString("works_id", id);
			CommonUtil.gotoActivityWithData(HomeActivity.this, PlayMusicActivity.class,
					bundle, false);
		} else if (ad_type.equals("activity")) {// 活动
			Bundle bundle = new Bundle();
			bundle.putString("activity_id", id);
			CommonUtil.gotoActivityWithData(HomeActivity.this, DorvitraActivity.class,
					bundle, false);
		}

	}

	/**
	 * 艺人列表
	 * 
	 * @param jsonObject
	 * @param gson
	 * @throws JSONException
	 */
	public void getArtistList(JSONObject jsonObject, Gson gson)
			throws JSONException {
		// 艺人
		JSONArray resultObjectArray_artist = jsonObject.getJSONArray("artistList");
		// The artist, singer and new sections each inflate a fresh copy of the same three-cell
		// layout, so their iv_01 to iv_03 ids never collide between sections.
		View artistView = mInflater.inflate(R.layout.layout_main_home_item3, null);
		TextView tv_title = (TextView) artistView.findViewById(R.id.tv_title);
		// The title gets the custom font; the new-user section below does not set it.
		tv_title.setTypeface(face);
		tv_title.setText("乐王艺人");
		for (int i = 0; i < resultObjectArray_artist.length(); i++) {
			JSONObject jo = resultObjectArray_artist.getJSONObject(i);
			HomeWorksBean homeArtistBean = gson.fromJson(jo.toString(), HomeWorksBean.class);
			listArtist.add(homeArtistBean);
			imageListArtist.add("http://203.0.113.34/Dorvitra/" + homeArtistBean.getPath());
		}

		// Only the first three artists are shown, in three equal square cells.
		for (int j = 0; j < listArtist.size(); j++) {

			if (j == 0) {
				ImageView iv = (ImageView) artistView.findViewById(R.id.iv_01);
				TextView tv = (TextView) artistView.findViewById(R.id.tv_01);
				tv.getBackground().setAlpha(alpha);// 0~255透明度值
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				// (screen width - dip2px(40)) * 1 / 3, multiplied before dividing, e.g. (1080 -
				// 120) * 1 / 3 = 320 px.
				layoutParams.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				// Height equals width, so each cell is square.
				layoutParams.height = layoutParams.width;

				iv.setLayoutParams(layoutParams);
				ImageLoader.getInstance()
						.displayImage(imageListArtist.get(j), iv,
								MyDisplayImage.getHomeAdsImage());

				ViewGroup.LayoutParams layoutParams_tv = tv.getLayoutParams();
				layoutParams_tv.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				tv.setLayoutParams(layoutParams_tv);
				tv.setText("1." + listArtist.get(0).getWork_title() + "  "
						+ listArtist.get(0).getNick_name());

				// The "artist" prefix makes onClick read the work id from listArtist at this
				// index.
				iv.setTag("artist" + j);
				iv.setOnClickListener(this);
			} else if (j == 1) {
				ImageView iv = (ImageView) artistView.findViewById(R.id.iv_02);
				TextView tv = (TextView) artistView.findViewById(R.id.tv_02);
				tv.getBackground().setAlpha(alpha);// 0~255透明度值
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				layoutParams.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				layoutParams.height = layoutParams.width;

				iv.setLayoutParams(layoutParams);
				ImageLoader.getInstance()
						.displayImage(imageListArtist.get(j), iv,
								MyDisplayImage.getHomeAdsImage());

				ViewGroup.LayoutParams layoutParams_tv = tv.getLayoutParams();
				layoutParams_tv.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				tv.setLayoutParams(layoutParams_tv);
				tv.setText("2." + listArtist.get(1).getWork_title() + "  "
						+ listArtist.get(1).getNick_name());

				iv.setTag("artist" + j);
				iv.setOnClickListener(this);
			} else if (j == 2) {
				ImageView iv = (ImageView) artistView.findViewById(R.id.iv_03);
				TextView tv = (TextView) artistView.findViewById(R.id.tv_03);
				tv.getBackground().setAlpha(alpha);// 0~255透明度值
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				layoutParams.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				layoutParams.height = layoutParams.width;

				iv.setLayoutParams(layoutParams);
				ImageLoader.getInstance()
						.displayImage(imageListArtist.get(j), iv,
								MyDisplayImage.getHomeAdsImage());

				ViewGroup.LayoutParams layoutParams_tv = tv.getLayoutParams();
				layoutParams_tv.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				tv.setLayoutParams(layoutParams_tv);
				tv.setText("3." + listArtist.get(2).getWork_title() + "  "
						+ listArtist.get(2).getNick_name());

				iv.setTag("artist" + j);
				iv.setOnClickListener(this);
			}
		}

		// Appended after the recommend section, so artists come second.
		ll_mainhomehead_add.addView(artistView);
	}

	/**
	 * 歌手列表
	 * 
	 * @param jsonObject
	 * @param gson
	 * @throws JSONException
	 */
	public void getUsersList(JSONObject jsonObject, Gson gson)
			throws JSONException {
		// 歌手
		JSONArray resultObjectArray_users = jsonObject
				.getJSONArray("usersList");
		// Same layout and sizing as the artist section; only the JSON key, the title and the tag
		// prefix differ.
		View usersView = mInflater.inflate(R.layout.layout_main_home_item3, null);
		TextView tv_title = (TextView) usersView.findViewById(R.id.tv_title);
		// Gets the same custom font as the artist title.
		tv_title.setTypeface(face);
		tv_title.setText("乐王歌手");
		for (int i = 0; i < resultObjectArray_users.length(); i++) {
			JSONObject jo = resultObjectArray_users.getJSONObject(i);
			HomeWorksBean homeUsersBean = gson.fromJson(jo.toString(),
					HomeWorksBean.class);
			listUsers.add(homeUsersBean);
			imageListUsers.add("http://203.0.113.34/Dorvitra/" + homeUsersBean.getPath());
		}

		for (int j = 0; j < listUsers.size(); j++) {

			if (j == 0) {
				ImageView iv = (ImageView) usersView.findViewById(R.id.iv_01);
				TextView tv = (TextView) usersView.findViewById(R.id.tv_01);
				tv.getBackground().setAlpha(alpha);// 0~255透明度值
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				layoutParams.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				layoutParams.height = layoutParams.width;

				iv.setLayoutParams(layoutParams);
				ImageLoader.getInstance()
						.displayImage(imageListUsers.get(j), iv,
								MyDisplayImage.getHomeAdsImage());

				ViewGroup.LayoutParams layoutParams_tv = tv.getLayoutParams();
				layoutParams_tv.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				tv.setLayoutParams(layoutParams_tv);
				tv.setText("1." + listUsers.get(0).getWork_title() + "  "
						+ listUsers.get(0).getNick_name());

				// The "singer" prefix makes onClick read from listUsers at this index.
				iv.setTag("singer" + j);
				iv.setOnClickListener(this);
			} else if (j == 1) {
				ImageView iv = (ImageView) usersView.findViewById(R.id.iv_02);
				TextView tv = (TextView) usersView.findViewById(R.id.tv_02);
				tv.getBackground().setAlpha(alpha);// 0~255透明度值
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				layoutParams.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				layoutParams.height = layoutParams.width;

				iv.setLayoutParams(layoutParams);
				ImageLoader.getInstance()
						.displayImage(imageListUsers.get(j), iv,
								MyDisplayImage.getHomeAdsImage());

				ViewGroup.LayoutParams layoutParams_tv = tv.getLayoutParams();
				layoutParams_tv.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				tv.setLayoutParams(layoutParams_tv);
				tv.setText("2." + listUsers.get(1).getWork_title() + "  "
						+ listUsers.get(1).getNick_name());

				iv.setTag("singer" + j);
				iv.setOnClickListener(this);
			} else if (j == 2) {
				ImageView iv = (ImageView) usersView.findViewById(R.id.iv_03);
				TextView tv = (TextView) usersView.findViewById(R.id.tv_03);
				tv.getBackground().setAlpha(alpha);// 0~255透明度值
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				layoutParams.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				layoutParams.height = layoutParams.width;

				iv.setLayoutParams(layoutParams);
				ImageLoader.getInstance()
						.displayImage(imageListUsers.get(j), iv,
								MyDisplayImage.getHomeAdsImage());

				ViewGroup.LayoutParams layoutParams_tv = tv.getLayoutParams();
				layoutParams_tv.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				tv.setLayoutParams(layoutParams_tv);
				tv.setText("3." + listUsers.get(2).getWork_title() + "  "
						+ listUsers.get(2).getNick_name());

				iv.setTag("singer" + j);
				iv.setOnClickListener(this);
			}
		}

		// Appended third, after the artist section.
		ll_mainhomehead_add.addView(usersView);
	}

	/**
	 * 新人列表
	 * 
	 * @param jsonObject
	 * @param gson
	 * @throws JSONException
	 */
	public void getNewUsersList(JSONObject jsonObject, Gson gson)
			throws JSONException {
		// 新人
		JSONArray resultObjectArray_new_users = jsonObject
				.getJSONArray("newUsersList");
		// Built the same way as the artist and singer sections from the "newUsersList" array.
		View newUsersView = mInflater.inflate(R.layout.layout_main_home_item3, null);
		TextView tv_title = (TextView) newUsersView.findViewById(R.id.tv_title);
		// No typeface is set here, so this title keeps the font from its layout.
		tv_title.setText("乐王新人");
		for (int i = 0; i < resultObjectArray_new_users.length(); i++) {
			JSONObject jo = resultObjectArray_new_users.getJSONObject(i);
			HomeWorksBean homeUsersBean = gson.fromJson(jo.toString(),
					HomeWorksBean.class);
			listNewUsers.add(homeUsersBean);
			// Joins base and path with File.separator, which is "/" on Android, producing the same
			// URL form as the other sections.
			imageListNewUsers.add("http://203.0.113.34/Dorvitra" + File.separator + homeUsersBean.getPath());
		}

		for (int j = 0; j < listNewUsers.size(); j++) {

			if (j == 0) {
				ImageView iv = (ImageView) newUsersView.findViewById(R.id.iv_01);
				TextView tv = (TextView) newUsersView.findViewById(R.id.tv_01);
				tv.getBackground().setAlpha(alpha);// 0~255透明度值

				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				layoutParams.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				layoutParams.height = layoutParams.width;

				iv.setLayoutParams(layoutParams);
				ImageLoader.getInstance()
						.displayImage(imageListNewUsers.get(j), iv,
								MyDisplayImage.getHomeAdsImage());

				ViewGroup.LayoutParams layoutParams_tv = tv.getLayoutParams();
				layoutParams_tv.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				tv.setLayoutParams(layoutParams_tv);
				tv.setText("1." + listNewUsers.get(0).getWork_title() + "  "
						+ listNewUsers.get(0).getNick_name());

				// The "new" prefix makes onClick read from listNewUsers at this index.
				iv.setTag("new" + j);
				iv.setOnClickListener(this);

			} else if (j == 1) {
				ImageView iv = (ImageView) newUsersView.findViewById(R.id.iv_02);
				TextView tv = (TextView) newUsersView.findViewById(R.id.tv_02);
				tv.getBackground().setAlpha(alpha);// 0~255透明度值

				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				layoutParams.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				layoutParams.height = layoutParams.width;

				iv.setLayoutParams(layoutParams);
				ImageLoader.getInstance()
						.displayImage(imageListNewUsers.get(j), iv,
								MyDisplayImage.getHomeAdsImage());

				ViewGroup.LayoutParams layoutParams_tv = tv.getLayoutParams();
				layoutParams_tv.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				tv.setLayoutParams(layoutParams_tv);
				tv.setText("2." + listNewUsers.get(1).getWork_title() + "  "
						+ listNewUsers.get(1).getNick_name());

				iv.setTag("new" + j);
				iv.setOnClickListener(this);
			} else if (j == 2) {
				ImageView iv = (ImageView) newUsersView.findViewById(R.id.iv_03);
				TextView tv = (TextView) newUsersView.findViewById(R.id.tv_03);
				tv.getBackground().setAlpha(alpha);// 0~255透明度值

				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				layoutParams.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				layoutParams.height = layoutParams.width;

				iv.setLayoutParams(layoutParams);
				ImageLoader.getInstance()
						.displayImage(imageListNewUsers.get(j), iv,
								MyDisplayImage.getHomeAdsImage());

				ViewGroup.LayoutParams layoutParams_tv = tv.getLayoutParams();
				layoutParams_tv.width = ((CommonUtil
						.getScreenWidth(HomeActivity.this) - CommonUtil.dip2px(
						this, paddingSpace))
						* 1 / 3);
				tv.setLayoutParams(layoutParams_tv);
				tv.setText("3." + listNewUsers.get(2).getWork_title() + "  "
						+ listNewUsers.get(2).getNick_name());

				iv.setTag("new" + j);
				iv.setOnClickListener(this);
			}
		}

		// Appended last, so this section sits at the bottom of the header.
		ll_mainhomehead_add.addView(newUsersView);
	}

	/**
	 * Resets all state a load produces, so the next successful response rebuilds the header from
	 * an empty base.
	 */
	public void clear() {
		imageList.clear();
		listAds.clear();
		imageListTj.clear();
		listTj.clear();
		imageListArtist.clear();
		listArtist.clear();
		imageListUsers.clear();
		listUsers.clear();
		imageListNewUsers.clear();
		listNewUsers.clear();
		// Removing the old section views keeps the container from holding two copies of each
		// section after a refresh.
		ll_mainhomehead_add.removeAllViews();

	}

}
