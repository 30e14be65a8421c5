/*
 * Shows a paged grid of works for one style, passed in the launching Intent under "style_name",
 * and loads more pages from the server as the user pulls up at the footer. onCreate builds the
 * title bar with a play icon, the pull view and the rotation animation, then requests page 1.
 * onFooterLoad raises currentPage and calls request_works_info again until totalPage is reached.
 * Each successful reply appends its works to the shared mList and rebuilds the adapter over the
 * whole list, while a failed or skipped request steps currentPage back so the same page is asked
 * for next time.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.ClassifyWorksAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.WorksBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类音乐界面（全部 原创等点击后能够进入的界面）
 * 
 */
public class ClassifyMusicActivity extends BaseActivity implements View.OnClickListener,
		AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * Sent to the server as "style" and shown as the title; it stays null if the Intent has no
	 * such extra.
	 */
	private String style_name;

	private AbTitleBar mAbTitleBar = null;// 标题导航栏
	/**
	 * A 1-based page number: onFooterLoad raises it before a request, and a failure or a
	 * non-success reply lowers it again, but never below 1.
	 */
	private int currentPage = 1;
	private int pageSize = 15;// 默认每页15条记录
	/**
	 * Holds every work loaded so far across all pages and is never cleared, so each new page is
	 * added after the earlier ones.
	 */
	private List<WorksBean> mList = new ArrayList<WorksBean>();
	private GridView mGridView = null;
	private ClassifyWorksAdapter adapter;
	/**
	 * Page count from the last successful reply; it is 0 until then, so a footer pull before the
	 * first reply is treated as the end of the list.
	 */
	private int totalPage;
	ImageView iv_play;
	/**
	 * Created in onStart of each request and dismissed in onFinish, so each request shows its own
	 * dialog.
	 */
	private Dialog mLoading;
	/**
	 * Loaded in initView and run on iv_play by startAnim until stopAnim clears it.
	 */
	private Animation operatingAnim;// 旋转动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_classify_works);
		Intent intent = getIntent();
		style_name = intent.getStringExtra("style_name");
		initTitle();// 初始化标题栏
		initView();// 初始化控件
		initListener();
		request_works_info();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initTitle() {

		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(style_name);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.home_bottom_bg_gray);

		// The right-hand title view holds the play icon, and its clicks go to onClick.
		View mRightViews = mInflater.inflate(R.layout.layout_title_right_music, null);
		iv_play = (ImageView) mRightViews.findViewById(R.id.iv_play);
		iv_play.setOnClickListener(this);

		mAbTitleBar.addRightView(mRightViews);

		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}

	/**
	 * 
	 * 开始动画
	 */
	public void startAnim() {
		iv_play.startAnimation(operatingAnim);
	}

	/**
	 * 
	 * 停止动画
	 */
	public void stopAnim() {
		// 清空动画
		iv_play.clearAnimation();
	}

	/**
	 * 
	 * 初始化控件
	 */
	private void initView() {

		// 获取到下拉刷新控件
		mAbPullToRefreshView = (AbPullToRefreshView) this.findViewById(R.id.mPullRefreshView);
		// Only footer loading is used, as the paging trigger; pulling down does nothing.
		mAbPullToRefreshView.setPullRefreshEnable(false);// 设置成下拉刷新不可用
		mAbPullToRefreshView.setOnFooterLoadListener(this);// 上提加载监听事件

		this.mGridView = (GridView) this.findViewById(R.id.mGridView);

		// 匀速旋转动画
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.image_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	private void initData() {

	}

	private void initListener() {

	}

	/***
	 * 请求分类作品列表接口
	 */
	public void request_works_info() {
		// Without network no request is sent, so none of the listener callbacks run and the else
		// branch must undo the page step itself.
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			String url = "http://203.0.113.10/Dorvitra/app/works/classify";

			params.put("style", style_name);
			params.put("currentPage", String.valueOf(currentPage));
			params.put("pageSize", String.valueOf(pageSize));
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Any result other than "success" keeps the list as it is; a JSONException
						// is only printed, and in that case currentPage is not stepped back.
						if (jsonObject.getString("result").equals("success")) {
							totalPage = jsonObject.getInt("totalPage");

							JSONArray resultObjectArray_works_list = jsonObject.getJSONArray("worksList");
							for (int i = 0; i < resultObjectArray_works_list.length(); i++) {
								JSONObject jo = resultObjectArray_works_list.getJSONObject(i);
								// Each worksList entry is mapped field by field onto WorksBean by
								// Gson. For example, two pages of 15 give mList 30 items.
								WorksBean worksBean = gson.fromJson(jo.toString(), WorksBean.class);
								
								mList.add(worksBean);

							}
							// The adapter is built over the full accumulated mList, not just the
							// new page.
							adapter = new ClassifyWorksAdapter(ClassifyMusicActivity.this, mList);
							mGridView.setAdapter(adapter);
							

						} else if (currentPage > 1) { // 这一页没有取到，页码退回
							currentPage--;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(ClassifyMusicActivity.this, error.getMessage());
					// Works the same way as the non-success branch, so the next footer pull asks
					// for the same page again.
					if (currentPage > 1) currentPage--;
				}

				@Override
				public void onFinish() {
					// onFinish runs after both success and failure, so the footer spinner and the
					// loading dialog always close.
					mAbPullToRefreshView.onFooterLoadFinish();// 隐藏加载进度
					mLoading.dismiss();
					
				}

				@Override
				public void onStart() {
					mLoading=RefreshDialog.createLoadingDialog(ClassifyMusicActivity.this);
					mLoading.show();
				}
			});
		} else if (currentPage > 1) { // 没有网络：这一页没有请求，页码退回，放开底部
			currentPage--;
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_play:
			// 列表还没加载成功时没有可播放的作品
			if (adapter == null) break;
			// Whatever works id the adapter picks is passed to PlayMusicActivity under "works_id".
			String works_id = adapter.getWorksId();
			Bundle bundle=new Bundle();
			bundle.putString("works_id", works_id);
			CommonUtil.gotoActivityWithData(this, PlayMusicActivity.class,bundle, false);
			break;
			default:
				break;
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// For example, with totalPage 3 and currentPage 3 the user only gets a toast; with
		// currentPage 2 it becomes 3 and page 3 is requested.
		if (currentPage >= totalPage) {
			AbToastUtil.showToast(this, "亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {

			currentPage++;

			request_works_info();

		}
	}

}
