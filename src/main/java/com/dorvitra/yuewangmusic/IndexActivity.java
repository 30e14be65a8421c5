/*
 * Shows a paged chart of music works in a pull-to-refresh list, with an optional style filter
 * picked from a popup. On creation it uploads the device location when both a local user id and a
 * location exist, then requests page 1 of the index chart and the list of styles. Each list
 * request posts to the server and appends the returned works to mList. Page 1 installs a new
 * adapter, while later pages only notify the existing one. Header pulls reset to page 1, and
 * footer pulls advance currentPage until it reaches the totalPage from the last successful
 * response.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyInfo;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.IndexStyleAdapter;
import com.dorvitra.yuewangmusic.adapter.IndexWorksAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.bean.UserLoveBean;
import com.dorvitra.yuewangmusic.bean.UserWorksBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.scan.CaptureActivity;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.view.TopView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述:榜单页首页
 */
public class IndexActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, View.OnClickListener, AbPullToRefreshView.OnFooterLoadListener
{
	/**
	 * Set from the application's location in onCreate; stays null if no location was known at that
	 * moment.
	 */
	private LatLng pt = null;
	public int pageIndex = 0;
	public int radius = 100000;
	
	// 控件相关
	public IndexWorksAdapter adapter;
	private IndexStyleAdapter style_adapter;

	/**
	 * Created in each request's onStart and dismissed in that request's onFinish.
	 */
	private Dialog mLoading;
	private ProgressDialog progressDialog;

	// 检索相关
	private int curPage = 0;
	private String users_id = "";

	// 界面上
	private ImageView btn_left, btn_right;
	private TextView tv_title;
	private ImageView iv_spinner;

	List<RadarNearbyInfo> list;
	// 搜索结果列表展示相关参数
	RadarNearbyResult listResult = null;
	/**
	 * Plain ListView with no header rows, so item positions index mList directly.
	 */
	ListView mResultListView = null;
	// 参数
	public String style = ""; // 风格筛选

	// 列表相关数据
	public int currentPage = 1; // 起始页从1开始
	/**
	 * Taken from the last successful list response. It is 0 until then, so onFooterLoad treats the
	 * list as complete before any page has loaded.
	 */
	private int totalPage; // 总页数
	private int pageSize = 10; // 分页大小

	// 数据队列
	public List<UserWorksBean> mList = new ArrayList<UserWorksBean>(); // 填充的音乐工程list
	/**
	 * Once request_style succeeds, index 0 holds the "所有风格" entry and the server styles follow it.
	 */
	private List<UserLoveBean> styleList = new ArrayList<UserLoveBean>(); // 填充风格list列表

	// Activity运行入口
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		// 获取地理位置
		app = MyApplication.getInstance();
		// The location may not be known yet; in that case both pt and the later location upload
		// are skipped.
		if (app != null && app.getMLoc() != null)
			pt = new LatLng(app.getMLoc().getLatitude(), app.getMLoc()
					.getLongitude());

		// 初始化界面控件
		initviews();
		// The pull view is looked up in initviews, so its listeners can only be attached after
		// that call.
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
		getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
		getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.setLoadMoreEnable(true);


		// 上传地理位置
		if (!TextUtils.isEmpty(getLocalUserId()))
			if (app != null && app.getMLoc() != null)
			{
				// The upload needs the user id for its URL and the location for its parameters,
				// which is why both are checked.
				request_upload_location();
			}

		// 搜索榜单作品
		request_index_list();

		// 加载风格下拉框
		request_style();

	}

	// 初始化界面相关控件
	private void initviews()
	{
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mResultListView = (ListView) findViewById(R.id.mListView);

		// 加载搜索栏
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The title and the spinner icon share one case in onClick, so tapping either one opens
		// the style popup.
		tv_title.setOnClickListener(this);

		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

		// 下拉框
		iv_spinner = (ImageView) findViewById(R.id.iv_spinner);
		iv_spinner.setOnClickListener(this);

		//下拉列表点击事件
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//传递参数
				Bundle bundle=new Bundle();
				// The position maps straight to mList because this ListView has no header row. The
				// chosen work's id is passed to PlayHomeActivity.
				bundle.putString("works_id",mList.get(position).getWorks_id());
				CommonUtil.gotoActivityWithData(IndexActivity.this, PlayHomeActivity.class, bundle, false);

			}
		});
	}

	// Activity展示
	@Override
	protected void onResume()
	{
		super.onResume();
		// The title bar belongs to MainActivity and is shared, so each time this screen resumes it
		// hides everything and re-shows only its own parts.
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

		// getParent() is non-null only when this activity is embedded in a parent, and the cast
		// requires that parent to be MainActivity, which then handles the bar's taps.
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
			// 整个view+pw
			View myView = getLayoutInflater().inflate(R.layout.layout_index_style, null);

			final PopupWindow pw = new PopupWindow(myView);
			// The width is in pixels, and the height fits the style rows.
			pw.setWidth(300);
			pw.setHeight(LayoutParams.WRAP_CONTENT);
			ColorDrawable dw = new ColorDrawable(0x000000);// 传入0就是全透明
			// A background drawable together with focusability lets the popup close on the back
			// key or on a touch outside it.
			pw.setBackgroundDrawable(dw);

			pw.setFocusable(true);

			// 弹出下拉框
			pw.showAsDropDown(tv_title);

			ListView lv = (ListView) myView.findViewById(R.id.lv_style);

			// A fresh adapter is built over the shared styleList, so the popup shows whatever
			// styles have loaded by now; before request_style succeeds, the list is empty.
			lv.setAdapter(new IndexStyleAdapter(this, styleList));
			
			// 监听下拉框点击事件
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					//currentPage置1
					currentPage=1;
					// Resetting to page 1 and clearing first makes request_index_list build a new
					// adapter instead of appending the filtered works below the old rows.
					mList.clear();
					if (adapter != null) adapter.notifyDataSetChanged();

					// Row 0 is the "所有风格" entry. It maps to an empty style, so request_index_list
					// sends no style parameter.
					if (position == 0)
					{
						style="";
					}
					else
					{
						style = styleList.get(position).getStyle_name();
					}

					request_index_list();

					// 收起pw
					pw.dismiss();
				}
			});
			break;

		case R.id.btn_left:
			myToast("扫描");
			CommonUtil.gotoActivity(this, CaptureActivity.class, false); // 扫描二维码
			break;
		case R.id.btn_right: // 跳转至前一个收听页
			// Id of the last work listened to, kept in shared preferences; nothing opens when the
			// lookup returns null.
			String works_id = AbSharedUtil.getString(this, "pre_worksId");
			if (works_id != null)
			{
				Bundle bundle = new Bundle();
				bundle.putString("works_id", works_id);
				CommonUtil.gotoActivityWithData(IndexActivity.this, PlayHomeActivity.class, bundle, false);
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
		// Posts to the all-works endpoint with the style filter, the page and the page size, plus
		// user_id when a local user id exists. Unlike request_index_list, it sends no location and
		// always builds a new adapter over mList on success, whatever the page number.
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

						// 填充适配器
						adapter = new IndexWorksAdapter(IndexActivity.this, mList);
						mResultListView.setAdapter(adapter);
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
				AbToastUtil.showToast(IndexActivity.this, error.getMessage());
			}

			@Override
			public void onFinish()
			{
				// 刷新完毕，刷新footer加载方式
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				// Stops both pull indicators and closes the dialog that this same request opened
				// in onStart.
				mLoading.dismiss();
			}

			@Override
			public void onStart()
			{
				// 加载

				mLoading = RefreshDialog.createLoadingDialog(IndexActivity.this);
				mLoading.show();
			}
		});
	}

	// 加载榜单首页
	public void request_index_list()
	{
		// Posts the style filter, the current location when known, the page size and currentPage.
		// The caller sets currentPage first: 1 for a fresh list, or one more for the next page.
		AbRequestParams params = new AbRequestParams();

		String url = "http://203.0.113.10/musicapp/app/works/index";

		// 1.style
		if (!TextUtils.isEmpty(style))
			params.put("style", style);

		// 尚未定位时不传位置
		if (app != null && app.getMLoc() != null)
		{
			// 2.lat
			params.put("lat", String.valueOf(app.getMLoc().getLatitude()));
			// 3.lng
			params.put("lng", String.valueOf(app.getMLoc().getLongitude()));
		}
		// 4.pageSize
		params.put("pageSize", String.valueOf(pageSize));
		// 5.currentPage
		params.put("currentPage", String.valueOf(currentPage));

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

						// Page 1 means mList was just cleared, so a new adapter is set. Later
						// pages were appended to the list the adapter already holds, so a notify
						// is enough. Example: at currentPage 2 with ten rows shown, up to ten more
						// rows are added and redrawn.
						if (currentPage == 1)
						{
							// 填充适配器
							adapter = new IndexWorksAdapter(IndexActivity.this, mList);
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
				AbToastUtil.showToast(IndexActivity.this, error.getMessage());
				// Example: a failed pull for page 3 sets currentPage back to 2, so the next footer
				// pull asks for page 3 again. Page 1 is never lowered.
				if (currentPage > 1)
					currentPage--;
			}

			@Override
			public void onFinish()
			{
				// 刷新完毕，刷新footer加载方式
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				mLoading.dismiss();
			}

			@Override
			public void onStart()
			{
				// 加载

				mLoading = RefreshDialog.createLoadingDialog(IndexActivity.this);
				mLoading.show();
			}
		});
	}

	// 获得风格
	private void request_style()
	{
		// Posts with no parameters and fills styleList for the popup. Failures leave the list
		// unchanged and show nothing to the user.
		AbRequestParams params = new AbRequestParams();

		String url = "http://203.0.113.10/musicapp/app/love/view/";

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
						JSONArray resultObjectArray_love_list = resultObject
								.getJSONArray("loveList");

						// 第一个默认值，重置
						UserLoveBean bean = new UserLoveBean();
						// Added before the server styles so it sits at position 0, which the popup
						// turns into an empty style that lists all works.
						bean.setStyle_name("所有风格");
						styleList.add(bean);
						for (int i = 0; i < resultObjectArray_love_list.length(); i++)
						{
							JSONObject jo = resultObjectArray_love_list.getJSONObject(i);

							UserLoveBean loveBean = gson.fromJson(jo.toString(),
									UserLoveBean.class);

							styleList.add(loveBean);
						}
					}
					else
					{
						AbToastUtil.showToast(IndexActivity.this, "服务器异常");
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
			}

			@Override
			public void onFinish()
			{
			}

			@Override
			public void onStart()
			{
			}
		});
	}

	/**
	 * 上传地理位置
	 */
	public void request_upload_location()
	{
		AbRequestParams params = new AbRequestParams();

		// The user id goes into the path and the coordinates into the body. app.getMLoc() must be
		// non-null, which onCreate checks before calling.
		String url = "http://203.0.113.10/musicapp/app/users/location/upload/"
				+ getLocalUserId();

		// lat
		params.put("lat", String.valueOf(app.getMLoc().getLatitude()));

		// lng
		params.put("lng", String.valueOf(app.getMLoc().getLongitude()));

		httpUtil.post(url, params, new AbStringHttpResponseListener()
		{

			@Override
			public void onSuccess(int statusCode, String content)
			{
				JSONObject resultObject;
				try
				{
					resultObject = new JSONObject(content);
					// The response is parsed, but a success result triggers no further action.
					if (resultObject.getString("result").equals("success"))
					{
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
				AbToastUtil.showToast(IndexActivity.this, error.getMessage());
			}

			@Override
			public void onFinish()
			{
			}

			@Override
			public void onStart()
			{
			}
		});
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view)
	{
		// 清空列表
		mList.clear();
		// The adapter is told about the emptied list right away, so it stops showing the removed
		// rows while the request runs.
		if (adapter != null) adapter.notifyDataSetChanged();

		// 回第一页
		currentPage = 1; // 无论什么情况都置初始页
		request_index_list();
	}

	// 上拉加载
	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{
		// Example: with totalPage 3, currentPage 3 stops here, while currentPage 2 goes on to
		// request page 3.
		if (currentPage >= totalPage)
		{
			// No request is sent on this path, so no onFinish runs and the footer indicator has to
			// be stopped here by hand.
			AbToastUtil.showToast(this, "亲，已经加载完了");
			// 刷新完毕，刷新footer加载方式
			mAbPullToRefreshView.onFooterLoadFinish();
		}
		else
		{
			// Raised before the request; request_index_list lowers it again if that page fails.
			currentPage++; // 搜索+1
			request_index_list();
		}
	}


}
