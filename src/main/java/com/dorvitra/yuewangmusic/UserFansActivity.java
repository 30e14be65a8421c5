/*
 * Shows a paged list of a user's fans fetched from the server, and loads further pages when the
 * list footer is pulled up. onCreate reads the request code, user id and nickname from the
 * launching Intent, sets the title, and then initView requests the first page. Each successful
 * response appends the parsed FansBean entries to mList. For page 1 it also creates the adapter
 * over that same list; for later pages it only notifies the adapter. currentPage is advanced
 * before a load-more request and stepped back when that page is not obtained, so the next pull
 * asks for it again.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.UserFansAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.AttentionsBean;
import com.dorvitra.yuewangmusic.bean.FansBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFansActivity extends BaseActivity implements android.view.View.OnClickListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private AbTitleBar mAbTitleBar = null; // 标题栏
	private ListView lv_fans; // 粉丝列表
	/**
	 * Read from the launching Intent's "request_code" (0 if absent). Only REQUEST_CODE_MINE
	 * changes the title and what an item tap does.
	 */
	private int from; // 请求码
	private Dialog mLoading; // loading 框
	private UserFansAdapter adapter; // 适配器
	private String user_id; // 用户ID
	private String nick_name; // 用户昵称
	private AttentionsBean bean;
	/**
	 * The adapter built for page 1 holds this same list, so appending here and calling
	 * notifyDataSetChanged is enough to show later pages.
	 */
	private ArrayList<FansBean> mList = new ArrayList<FansBean>(); // 粉丝列表数据集合
	/**
	 * 1-based page number sent to the server. onFooterLoad raises it before each request, and it
	 * is lowered again when that page is not obtained.
	 */
	private int currentPage = 1; // 当前页
	private int pageSize = 10; // 默认每页显示个数
	/**
	 * Taken from each successful response. It stays 0 until then, so a footer pull before the
	 * first reply hits the "all loaded" branch (1 >= 0).
	 */
	private int totalPage; // 总页数
	private static final int REQUEST_CODE_COMMENT = 1;

	private static final int REQUEST_CODE_MINE = 3; // 查看自己的列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_user_fans);
		// Must be read before initTitle, which picks the title from it.
		from = getIntent().getIntExtra("request_code", 0);
		user_id = getIntent().getStringExtra("user_id");
		nick_name = getIntent().getStringExtra("nick_name");
		initTitle();
		initView();
		initListener();
	}

	private void initTitle() {
		mAbTitleBar = getTitleBar();
		if (from == REQUEST_CODE_MINE) {

			mAbTitleBar.setTitleText("我的粉丝");
		} else {

			mAbTitleBar.setTitleText(nick_name + "的粉丝");
		}

		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullRefreshView);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// Only pull-up loading of more pages is enabled; pull-down refresh is switched off.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		lv_fans = (ListView) findViewById(R.id.lv_fans);

		// lv_fans is looked up first because the success callback attaches the adapter to it.
		request_fans_info(); // 请求粉丝列表信息

	}

	/**
	 * 初始化数据监听
	 */
	private void initListener() {
		lv_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (UserFansActivity.this.getIntent().getIntExtra(
						"request_code", 0) == REQUEST_CODE_MINE) {

					Bundle bundle = new Bundle();

					// position indexes mList directly, since mList is the list the adapter
					// displays.
					bundle.putString("user_id", mList.get(position)
							.getUsers_id());
					CommonUtil.gotoActivityWithData(UserFansActivity.this,
							UserInfoActivity.class, bundle, false);
				} else {
					// For any request code other than REQUEST_CODE_MINE, the tapped user's id is
					// handed back to the caller as RESULT_OK and this screen closes.
					Intent data = new Intent();
					data.putExtra("user_id", mList.get(position).getUsers_id());
					setResult(RESULT_OK, data);
					finish();
				}

			}
		});
	}

	/**
	 * 请求粉丝列表信息
	 */
	private void request_fans_info() {

		AbLogUtil.d("Comments", "开始请求用户的所有粉丝");
		if (HttpUtils_2.checkNetWork(this)) { // 判断网络连接是否正常

			AbRequestParams params = new AbRequestParams();
			// For example, currentPage 2 with pageSize 10 asks the server for the second block of
			// ten fans.
			params.put("currentPage", String.valueOf(currentPage));
			params.put("pageSize", String.valueOf(pageSize));

			String url = "http://203.0.113.10/musicapp/app/attention/fans/"
					+ user_id;

			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(UserFansActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Only a "success" result updates totalPage and the list. Any other result
						// rolls the page back, except on page 1.
						if (jsonObject.getString("result").equals("success")) {
							totalPage = jsonObject.getInt("totalPage");

							JSONArray resultObjectArray_fans_list = jsonObject
									.getJSONArray("fansList");

							for (int i = 0; i < resultObjectArray_fans_list
									.length(); i++) {
								JSONObject jo = resultObjectArray_fans_list
										.getJSONObject(i);
								FansBean fansBean = gson.fromJson(jo
										.toString(), FansBean.class);
								mList.add(fansBean);
							}

							// Page 1 creates and attaches the adapter; later pages reuse it
							// because mList already holds the new rows.
							if (currentPage == 1) {// 第一页，直接new适配器
								adapter = new UserFansAdapter(
										UserFansActivity.this, mList);
								lv_fans.setAdapter(adapter);
							} else { // 通知适配器更新数据
								adapter.notifyDataSetChanged();
							}
						} else if (currentPage > 1) { // 这一页没有取到，页码退回
							currentPage--;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(UserFansActivity.this,
							error.getMessage());
					// For example, a pull moved currentPage from 2 to 3; failure returns it to 2,
					// so the next pull requests page 3 again.
					if (currentPage > 1) currentPage--;
				}

				@Override
				public void onFinish() {
					// Runs after success or failure. It releases the footer spinner and closes the
					// dialog opened in onStart.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					mLoading.dismiss();
				}

				@Override
				public void onStart() {
					mLoading = RefreshDialog
							.createLoadingDialog(UserFansActivity.this);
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
	}

	/**
	 * 上拉刷新加载更多监听
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// For example, with totalPage 3: if currentPage is 3 it only shows the toast; if it is 2
		// it moves to 3 and requests that page.
		if (currentPage >= totalPage) {
			AbToastUtil.showToast(this, "亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			currentPage += 1; // 页码加1
			request_fans_info(); // 请求服务器
		}
	}

}
