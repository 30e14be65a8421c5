/*
 * Shows a paged list of activities fetched from the server and opens a detail screen for a tapped
 * row. onCreate wires the views and asks for page 1, and each later page is requested by pulling
 * the list footer, which raises currentPage before request_activity_list posts type, currentPage
 * and pageSize. Successful replies append parsed beans to mList and set totalPage, which decides
 * whether further footer loads go ahead. Choosing a type clears mList and restarts at page 1,
 * while a refused, failed or skipped request for a later page steps currentPage back so the same
 * page is asked for again.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.ActivityAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.ActivityInfoBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.scan.CaptureActivity;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.view.ActivityTypePopWindow;
import com.dorvitra.yuewangmusic.view.TopView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DorvitraActivity extends BaseActivity implements View.OnClickListener,
		AbPullToRefreshView.OnFooterLoadListener {
	ListView mResultListView = null;
	/**
	 * Category code sent as the type parameter; it stays 0 until an icon click sets 1 to 4.
	 */
	public int type = 0;

	/**
	 * 1-based index of the last requested page, raised by onFooterLoad and lowered again when that
	 * page is not obtained.
	 */
	public int currentPage = 1;

	private int pageSize = 10;

	private Dialog mLoading;

	/**
	 * Rows gather here across pages, list clicks index into it by position, and each new adapter
	 * is built over it.
	 */
	public List<ActivityInfoBean> mList = new ArrayList<ActivityInfoBean>();

	private ActivityAdapter adapter;

	/**
	 * Page count from the last successful reply; it starts at 0, so footer loads stop until a
	 * reply has arrived.
	 */
	private int totalPage;

	private TextView tv_title;

	private ImageView iv_activity_match;

	private ImageView iv_activity_user;

	private ImageView iv_activity_offical;

	private ImageView iv_activity_show;

	private EditText et_search;

	private ImageButton btn_search;

	private ImageButton btn_filter;

	private ImageView iv_spinner;

	private ImageView btn_left;

	private ImageView btn_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);

		// Views must exist before initListener attaches to iv_spinner and the list, and before the
		// request whose callbacks touch the list and the refresh view.
		initView();
		initListener();

		request_activity_list();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The top bar is shared through MainActivity, so it is set up again on every resume, and
		// its left and right taps go to the parent MainActivity rather than this screen.
		TopView topView = MainActivity.getTopView();
		topView.hideAll();
		topView.showSpinner();
		topView.setActivity(this);
		topView.showLeftBtn();
		topView.setTitle("活动");
		topView.showTitle();
		topView.hideSpinner();
		topView.removeTitleListener();

		topView.hideCenterSearch();
		MainActivity activity = (MainActivity) getParent();
		topView.setLeftBtnListener(activity);
		topView.setRightBtnListener(activity);
	}

	private void initView() {
		// 列表
		mResultListView = (ListView) findViewById(R.id.mListView);

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		// Only footer loading is used, so paging only moves forward.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("活动");
		tv_title.setOnClickListener(this);
		btn_filter = (ImageButton) findViewById(R.id.btn_filter);
		btn_search = (ImageButton) findViewById(R.id.btn_search);

		// 搜索
		et_search = (EditText) findViewById(R.id.et_search);
		iv_spinner = (ImageView) findViewById(R.id.iv_spinner);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

	}

	private void initListener() {
		iv_spinner.setOnClickListener(this);
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// position indexes mList directly, so the list and its adapter must stay in step;
				// the bean is passed serialized under the key the detail screen reads.
				bundle.putSerializable("activity_info", mList.get(position));
				CommonUtil.gotoActivityWithData(DorvitraActivity.this, DorvitraDetailActivity.class, bundle, false);
			}
		});

	}

	/**
	 * 获得活动列表
	 */
	public void request_activity_list() {
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			final String url = "http://203.0.113.10/Dorvitra/app/activity/view/";
			params.put("type", type);
			params.put("currentPage", String.valueOf(currentPage));
			params.put("pageSize", String.valueOf(pageSize));
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, final String content) {
					AbLogUtil.i(DorvitraActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Rows are appended rather than replaced, so a fresh list needs mList
						// cleared first, as the type clicks do.
						if (jsonObject.getString("result").equals("success")) {
							totalPage = jsonObject.getInt("totalPage");

							JSONArray resultObjectArray_activity_list = jsonObject.getJSONArray("activityList");
							for (int i = 0; i < resultObjectArray_activity_list.length(); i++) {
								JSONObject jo = resultObjectArray_activity_list.getJSONObject(i);
								ActivityInfoBean activityBean = gson.fromJson(jo.toString(), ActivityInfoBean.class);
								mList.add(activityBean);
							}

							// A new adapter over the same mList is set after each page, so the
							// ListView shows every row gathered so far.
							adapter = new ActivityAdapter(DorvitraActivity.this, mList);
							mResultListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else if (currentPage > 1) { // 这一页没有取到，页码退回
							currentPage--;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(DorvitraActivity.this, error.getMessage());
					// Same rollback as a refused reply; page 1 is kept, so currentPage never drops
					// below 1.
					if (currentPage > 1) currentPage--;
				}

				@Override
				public void onFinish() {
					// Runs after both success and failure, releasing the footer so another load
					// can start and closing the dialog opened in onStart.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					mLoading.dismiss();
				}

				@Override
				public void onStart() {
					mLoading = RefreshDialog.createLoadingDialog(DorvitraActivity.this);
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
		case R.id.tv_title:
		// Tapping either the title or the spinner arrow opens the type picker anchored under the
		// title.
		case R.id.iv_spinner: {
			ActivityTypePopWindow typePopWindow = new ActivityTypePopWindow(this);
			typePopWindow.showPopupWindow(tv_title);
		}
			break;
		case R.id.iv_activity_show:
			// Cleared (and the list told) before requesting because onSuccess appends; each icon
			// sets its own type code (1 to 4) and restarts at page 1.
			mList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			type = 1;
			currentPage = 1;
			request_activity_list();
			break;
		case R.id.iv_activity_match:
			mList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			type = 2;
			currentPage = 1;
			request_activity_list();
			break;
		case R.id.iv_activity_offical:
			mList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			type = 3;
			currentPage = 1;
			request_activity_list();
			break;
		case R.id.iv_activity_user:
			mList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			type = 4;
			currentPage = 1;
			request_activity_list();
			break;
		case R.id.btn_left:
			// 打开扫描界面
			myToast("扫描");
			CommonUtil.gotoActivity(this, CaptureActivity.class, false);
			break;
		case R.id.btn_right:
			// Opens the player only when a works id was stored earlier under pre_worksId;
			// otherwise the tap does nothing.
			String works_id = AbSharedUtil.getString(this, "pre_worksId");
			if (works_id != null) {
				Bundle bundle = new Bundle();
				bundle.putString("works_id", works_id);
				CommonUtil.gotoActivityWithData(DorvitraActivity.this, PlayHomeActivity.class, bundle, false);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: with totalPage 3 and currentPage 2 the footer asks for page 3; if that fails,
		// currentPage returns to 2 and the next pull retries page 3; at page 3 of 3 the user is
		// told everything is loaded.
		if (currentPage < totalPage) {
			currentPage++;
			request_activity_list();
		} else {
			myToast("亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}
}
