/*
 * Shows recommended music styles in two views fed by one request: a self-advancing banner pager of
 * style images and a grid of style entries. onCreate sets up the title bar, pager and grid, then
 * posts to the style endpoint; on success each worksList element is parsed into a UserLoveBean
 * appended to mList, after which getPhotos binds the pager and a new adapter binds the grid. Both
 * the banner and the grid index into mList by position, so its order decides what each page and
 * cell shows. Tapping a cell opens the music list for that style, and the play icon in the title
 * bar opens the last stored work.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.adapter.DorvitraRecommendAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.SpaceInfoBean;
import com.dorvitra.yuewangmusic.bean.UserLoveBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.view.MyGridView;
import com.dorvitra.yuewangmusic.view.TagViewPager;
import com.dorvitra.yuewangmusic.view.TopView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DorvitraRecommendActivity extends BaseActivity implements View.OnClickListener {

	private TagViewPager viewPager = null;

	/**
	 * Filled only by request_works_info; the pager's page count and the grid's cells come from its
	 * size and order.
	 */
	private List<UserLoveBean> mList = new ArrayList<UserLoveBean>();
	private DorvitraRecommendAdapter adapter;

	// title
	private AbTitleBar mAbTitleBar = null;

	private SpaceInfoBean bean;

	private Dialog mLoading;

	private MyGridView mGridView = null;
	private ScrollView sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_dorvitra_recommend);

		initTitle();
		initView();
		initListener();

		request_works_info();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike the title bar set up in initTitle, the shared top bar is refreshed on each
		// resume, and its side buttons are routed to the parent MainActivity.
		TopView topView = MainActivity.getTopView();

		topView.setActivity(this);
		topView.showLeftBtn();
		topView.setTitle("乐王推荐");
		topView.showTitle();
		topView.hideCenterSearch();
		MainActivity activity = (MainActivity) getParent();
		topView.setLeftBtnListener(activity);
		topView.setRightBtnListener(activity);
	}

	private void initTitle() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("乐王推荐");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		// The play icon comes from an inflated layout added to the right of the title bar, so its
		// clicks reach onClick with the id iv_play.
		View view = mInflater.inflate(R.layout.layout_title_right_music, null);
		ImageView iv_play = (ImageView) view.findViewById(R.id.iv_play);
		iv_play.setOnClickListener(this);
		mAbTitleBar.addRightView(view);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}

	private void initView() {
		sv = (ScrollView) findViewById(R.id.mScrollView);
		mGridView = (MyGridView) findViewById(R.id.mGridView);
		initHeadView();
	}

	private void initHeadView() {
		viewPager = (TagViewPager) findViewById(R.id.mTagViewPager);
		initTagViewPager();
	}

	private void initTagViewPager() {

		viewPager.init(R.drawable.tagvewpager_point01, R.drawable.tagvewpager_point02, 14, 5, 2, 20);
		// Banner pages advance on their own every 5000 ms.
		viewPager.setAutoNext(true, 5000);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
		// Height is half the width read from the stored screen_width; for example, 1080 gives 540.
		params.width = AbSharedUtil.getInt(this, "screen_width");
		params.height = params.width / 2;
		viewPager.setLayoutParams(params);
	}

	private void initData() {

	}

	private void initListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Only the style name is passed on, so ClassifyMusicActivity gets no other field
				// of the bean.
				bundle.putString("style_name", mList.get(position).getStyle_name());
				CommonUtil.gotoActivityWithData(DorvitraRecommendActivity.this, ClassifyMusicActivity.class, bundle, false);

			}
		});

	}

	public void getPhotos() {
		// 获得tagViewPager 滚动图片的数据
		viewPager.setOnGetView(new TagViewPager.OnGetView() {
			@Override
			public View getView(ViewGroup container, int position) {
				// A new ImageView is built for each requested position and added to the container
				// by this callback itself before it is returned.
				ImageView iv = new ImageView(DorvitraRecommendActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
				// Width here comes from the live screen width, while initTagViewPager used the
				// stored screen_width; the height is again half the width.
				layoutParams.width = CommonUtil.getScreenWidth(DorvitraRecommendActivity.this);
				layoutParams.height = layoutParams.width / 2;
				iv.setLayoutParams(layoutParams);
				// style_image is appended to the server base path to form the image address.
				ImageLoader.getInstance().displayImage("http://203.0.113.10/Dorvitra/" + mList.get(position).getStyle_image(), iv,
						MyDisplayImage.getHomeAdsImage());
				container.addView(iv);
				// The tag joins a fixed prefix with the position, e.g. users3 for the fourth page.
				iv.setTag("users" + position);
				return iv;
			}
		});
		// Must run after mList is filled, since the page count is fixed from its size at this
		// moment.
		viewPager.setAdapter(mList.size());
	}

	public void request_works_info() {
		// With no network nothing is requested, so the banner and grid stay empty.
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			final String url = "http://203.0.113.10/Dorvitra/app/works/style/view/";

			// No parameters are sent, and the reply is read in one pass without paging.
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, final String content) {
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("result").equals("success")) {

							JSONArray resultObjectArray_works_list = jsonObject.getJSONArray("worksList");
							for (int i = 0; i < resultObjectArray_works_list.length(); i++) {
								JSONObject jo = resultObjectArray_works_list.getJSONObject(i);
								UserLoveBean styleBean = gson.fromJson(jo.toString(), UserLoveBean.class);
								// Rows are appended to whatever mList already holds.
								mList.add(styleBean);
							}
							getPhotos();
							adapter = new DorvitraRecommendAdapter(DorvitraRecommendActivity.this, mList);
							mGridView.setAdapter(adapter);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(DorvitraRecommendActivity.this, error.getMessage());
				}

				@Override
				public void onFinish() {
					// Closes the dialog opened in onStart, whether the post succeeded or failed.
					mLoading.dismiss();
				}

				@Override
				public void onStart() {
					mLoading = RefreshDialog.createLoadingDialog(DorvitraRecommendActivity.this);
					mLoading.show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_play:
			String works_id = AbSharedUtil.getString(this, "pre_worksId");
			// Opens the player only when a works id was stored under pre_worksId; otherwise the
			// tap does nothing.
			if (works_id != null) {
				Bundle bundle = new Bundle();
				bundle.putString("works_id", works_id);
				CommonUtil.gotoActivityWithData(DorvitraRecommendActivity.this, PlayMusicActivity.class, bundle, false);
			}
			break;
		default:
			break;
		}
	}

}
