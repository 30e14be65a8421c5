/*
 * A variant of the chart screen that lists all works through a PullToRefreshListView instead of
 * the location-based index. initviews wires two listeners: a pull-down that clears mList and
 * reloads page 1, and a last-item listener that requests the next page until currentPage reaches
 * totalPage. request_works_list posts the style, the page, the page size and the local user id,
 * then appends the returned works to mList. It sets a new adapter for page 1 and notifies the
 * existing one for later pages. The style popup comes from StylePopWindow, anchored below the
 * title.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvitra.yuewangmusic.adapter.IndexWorksAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.UserWorksBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.scan.CaptureActivity;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.view.StylePopWindow;
import com.dorvitra.yuewangmusic.view.TopView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述:榜单页首页（含下拉框，使用popupWindow）
 */
public class IndexActivity2 extends BaseActivity implements

View.OnClickListener
{
	// 控件相关
	public IndexWorksAdapter adapter;

	/**
	 * Created in each request's onStart and dismissed in that request's onFinish.
	 */
	private Dialog mLoading;
	private ProgressDialog progressDialog;

	// 界面上
	private ImageView btn_left, btn_right;
	private TextView tv_title;
	private ImageView iv_spinner;

	// 搜索结果列表展示相关参数
	PullToRefreshListView mResultListView = null;
	// 参数
	public String style = ""; // 风格筛选

	// 列表相关数据
	public int currentPage = 1; // 起始页从1开始
	/**
	 * Taken from the last successful response and 0 until then.
	 */
	private int totalPage; // 总页数
	private int pageSize = 10; // 分页大小

	// 数据队列
	public List<UserWorksBean> mList = new ArrayList<UserWorksBean>(); // 填充的音乐工程list

	// Activity运行入口
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ptr_list);

		// Loads page 1 of all works through request_works_list; this screen never calls the
		// index endpoint.
		initviews();

		// 搜索榜单作品
		request_works_list();

	}

	// 初始化界面相关控件
	private void initviews()
	{
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mResultListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// 加载搜索栏
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);

		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

		// 下拉框
		iv_spinner = (ImageView) findViewById(R.id.iv_spinner);
		iv_spinner.setOnClickListener(this);

		// 下拉列表点击事件
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 传递参数
				Bundle bundle = new Bundle();
				// The list's first row is the library's loading header, so rows start at 1.
				bundle.putString("works_id", mList.get(position - 1).getWorks_id());
				CommonUtil.gotoActivityWithData(IndexActivity2.this, PlayHomeActivity.class, bundle, false);

			}
		});

		// 下拉刷新设置
		mResultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Formats the current time with the date and abbreviated names, for the
				// last-updated text in the pull header.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 回第一页并清空列表
				mList.clear();
				// The emptied list is notified before reloading. Page 1 then makes
				// request_works_list set a new adapter.
				if (adapter != null) adapter.notifyDataSetChanged();
				currentPage = 1;
				request_works_list();
			}
		});

		// 上拉加载
		mResultListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{

			@Override
			public void onLastItemVisible()
			{
				// Fires each time the last row comes into view. Because totalPage is 0 until a
				// page loads, reaching the bottom before then only shows the toast. Example: with
				// totalPage 2, currentPage 1 requests page 2 and currentPage 2 stops here.
				if (currentPage >= totalPage)
				{
					AbToastUtil.showToast(IndexActivity2.this, "亲，已经加载完了");
				}
				else
				{
					// Raised before the request; request_works_list lowers it again if that page
					// fails.
					currentPage++; // 搜索+1
					request_works_list();
				}
			}
		});
	}

	// Activity展示
	@Override
	protected void onResume()
	{
		super.onResume();
		// The title bar belongs to MainActivity and is shared, so each resume hides everything and
		// re-shows only this screen's parts.
		TopView topView = MainActivity.getTopView();

		topView.hideAll();

		topView.setActivity(this);

		topView.showLeftBtn();
		topView.setTitle("Music King");
		topView.showTitle();
		topView.hideCenterSearch();
		// 显示下拉框功能相关
		topView.showSpinner();

		// 绑定界面
		MainActivity parent = (MainActivity) getParent();

		// Taps on the bar go to the parent MainActivity, which the cast above requires this
		// activity to be embedded in.
		topView.setLeftBtnListener(parent);
		topView.setRightBtnListener(parent);
		topView.setTitleListener(parent);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// This case has no statements, so a title tap falls through to the spinner case.
		case R.id.tv_title:

		case R.id.iv_spinner:
			// 加载样式下拉框
			final StylePopWindow stylePopWindow = new StylePopWindow(IndexActivity2.this);
			stylePopWindow.showPopupWindow(tv_title);

			break;

		case R.id.btn_left:
			myToast("扫描");
			CommonUtil.gotoActivity(this, CaptureActivity.class, false); // 扫描二维码
			break;
		case R.id.btn_right: // 跳转至前一个收听页
			// Id of the last work listened to, from shared preferences; nothing opens when the
			// lookup returns null.
			String works_id = AbSharedUtil.getString(this, "pre_worksId");
			if (works_id != null)
			{
				Bundle bundle = new Bundle();
				bundle.putString("works_id", works_id);
				CommonUtil.gotoActivityWithData(IndexActivity2.this, PlayHomeActivity.class, bundle, false);
			}

		default:
			break;
		}
	}

	/**
	 * 请求作品list
	 */
	public void request_works_list()
	{
		// The caller must set currentPage first: 1 for a fresh list after clearing mList, or the
		// next page number.
		AbRequestParams params = new AbRequestParams();

		String url = "http://203.0.113.10/musicapp/app/works/all";

		// 1.style
		if (!TextUtils.isEmpty(style))
			params.put("style", style);

		// 2.currPage
		params.put("currentPage", String.valueOf(currentPage));

		// 3.pageSize
		params.put("pageSize", String.valueOf(pageSize));

		// 4.user_id
		if (!TextUtils.isEmpty(getLocalUserId()))
			params.put("user_id", getLocalUserId());

		httpUtil.post(url, params, new AbStringHttpResponseListener()
		{

			@Override
			public void onSuccess(int statusCode, String content)
			{
				Gson gson = new Gson();
				JSONObject resultObject;
				try
				{
					resultObject = new JSONObject(content);
					if (resultObject.getString("result").equals("success"))
					{
						// 获取分页总数
						totalPage = resultObject.getInt("totalPage");

						JSONArray resultObjectArray_works_list = resultObject
								.getJSONArray("worksList");
						for (int i = 0; i < resultObjectArray_works_list.length(); i++)
						{
							JSONObject jo = resultObjectArray_works_list.getJSONObject(i);

							UserWorksBean worksBean = gson.fromJson(jo.toString(),
									UserWorksBean.class);

							mList.add(worksBean);
						}

						// Page 1 means mList was just cleared, so a new adapter is set; later
						// pages were appended to the adapter's own list, so a notify is enough.
						if (currentPage == 1)
						{
							// 填充适配器
							adapter = new IndexWorksAdapter(IndexActivity2.this, mList);
							mResultListView.setAdapter(adapter);
						}
						else
						{
							adapter.notifyDataSetChanged();
						}

					}
					// A later page that did not load is asked for again by the next pull.
					else if (currentPage > 1)
						currentPage--;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				AbToastUtil.showToast(IndexActivity2.this, error.getMessage());
				// Example: a failed request for page 4 sets currentPage back to 3, so reaching the
				// last row again retries page 4.
				if (currentPage > 1)
					currentPage--;
			}

			@Override
			public void onFinish()
			{
				// 刷新完毕
				mResultListView.onRefreshComplete();
				mLoading.dismiss();
			}

			@Override
			public void onStart()
			{
				// 加载
				mLoading = RefreshDialog.createLoadingDialog(IndexActivity2.this);
				mLoading.show();
			}
		});
	}

	// 加载更多
	public void request_more()
	{
		// Sends the same request as request_works_list but only notifies the existing adapter, so
		// a page-1 load must already have set adapter. It never changes currentPage, so the caller
		// chooses which page is fetched.
		AbRequestParams params = new AbRequestParams();

		String url = "http://203.0.113.10/musicapp/app/works/all";

		// 1.style
		if (!TextUtils.isEmpty(style))
			params.put("style", style);

		// 2.currPage
		params.put("currentPage", String.valueOf(currentPage));

		// 3.pageSize
		params.put("pageSize", String.valueOf(pageSize));

		// 4.user_id
		if (!TextUtils.isEmpty(getLocalUserId()))
			params.put("user_id", getLocalUserId());

		httpUtil.post(url, params, new AbStringHttpResponseListener()
		{

			@Override
			public void onSuccess(int statusCode, String content)
			{
				Gson gson = new Gson();
				JSONObject resultObject;
				try
				{
					resultObject = new JSONObject(content);
					if (resultObject.getString("result").equals("success"))
					{
						// 获取分页总数
						totalPage = resultObject.getInt("totalPage");

						JSONArray resultObjectArray_works_list = resultObject
								.getJSONArray("worksList");
						for (int i = 0; i < resultObjectArray_works_list.length(); i++)
						{
							JSONObject jo = resultObjectArray_works_list.getJSONObject(i);

							UserWorksBean worksBean = gson.fromJson(jo.toString(),
									UserWorksBean.class);

							mList.add(worksBean);
						}

						adapter.notifyDataSetChanged();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				AbToastUtil.showToast(IndexActivity2.this, error.getMessage());
			}

			@Override
			public void onFinish()
			{
				// 刷新完毕
				mResultListView.onRefreshComplete();
				mLoading.dismiss();
			}

			@Override
			public void onStart()
			{
				// 加载
				mLoading = RefreshDialog.createLoadingDialog(IndexActivity2.this);
				mLoading.show();
			}
		});
	}
}
