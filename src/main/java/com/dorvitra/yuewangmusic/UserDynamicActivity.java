/*
 * Shows one user's activity entries as a paged list, loading further pages from the server each
 * time the list footer is pulled. The intent supplies the user id, nick name and avatar, plus a
 * request code that picks the title. request_dynamic_info posts currentPage and pageSize, and each
 * entry it parses is appended to mList, which the adapter shares. onFooterLoad advances
 * currentPage before each request, and a page that fails or returns no success result moves it
 * back, so currentPage ends on the last page that loaded.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.UserDynamicAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.UserDynamicBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDynamicActivity extends BaseActivity implements
		View.OnClickListener, AbPullToRefreshView.OnFooterLoadListener {
	private AbTitleBar mAbTitleBar = null;
	private Dialog mLoading;
	/**
	 * Read from each successful response and compared with currentPage in onFooterLoad; it stays 0
	 * until the first success.
	 */
	private int totalPage = 0;
	/**
	 * Entries build up across pages, and the adapter holds this same list, so notifyDataSetChanged
	 * is enough to show appended rows.
	 */
	private ArrayList<UserDynamicBean> mList = new ArrayList<UserDynamicBean>();
	private ListView lv_dynamic;
	private UserDynamicAdapter adapter;
	/**
	 * Counts from 1 and is sent as the page number; it is raised before a footer request and
	 * lowered again when that request fails.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private int from;
	private UserDynamicBean bean;
	private int comments_count;
	private String user_id,user_avatar,nick_name;
	private static final int REQUEST_CODE_COMMENT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_user_dynamic);
		// Defaults to 0 when absent; only MineActivity.REQUEST_CODE_MINE gives the "my activity"
		// title, and any other value builds it from nick_name.
		from = getIntent().getIntExtra("request_code", 0);
		comments_count = getIntent().getIntExtra("comments_count", 0);
		user_id = getIntent().getStringExtra("user_id");
		user_avatar = getIntent().getStringExtra("avatar");
		nick_name = getIntent().getStringExtra("nick_name");
		initTitle();
		initView();
	}

	private void initTitle() {
		mAbTitleBar = getTitleBar();
		if(from==MineActivity.REQUEST_CODE_MINE){
		mAbTitleBar.setTitleText("我的动态");
		}else{
			mAbTitleBar.setTitleText(nick_name+"的动态");
		}

		mInflater.inflate(R.layout.layout_title_right, null);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}

	private void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullRefreshView);
		// Only footer loading is used, since pull-down refresh is turned off here.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		lv_dynamic = (ListView) findViewById(R.id.lv_dynamic);
		request_dynamic_info();
	}
	
	private void request_dynamic_info() {
		AbLogUtil.d("Comments", "开始请求用户动态");
		if (HttpUtils_2.checkNetWork(this)) {
			String url;
			AbRequestParams params = new AbRequestParams();
			params.put("currentPage", String.valueOf(currentPage));
			params.put("pageSize", String.valueOf(pageSize));
				url = "http://203.0.113.10/music/app/users/dynamic/"
						+ user_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(UserDynamicActivity.this, content);
					Gson gson = new Gson();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject.getString("result").equals("success")) {
							totalPage = jsonObject.getInt("totalPage");
							JSONArray resultObjectArray_dynamic_list = jsonObject
									.getJSONArray("dynamicList");
							// 把读到的dynamicList的数据放到dynamicList对象中
							for (int i = 0; i < resultObjectArray_dynamic_list
									.length(); i++) {
								JSONObject jo = resultObjectArray_dynamic_list
										.getJSONObject(i);
								UserDynamicBean userBean = gson.fromJson(
										jo.toString(),
										UserDynamicBean.class);
								// Each entry gets the nick name and avatar passed in the intent,
								// because every row belongs to the one user.
								userBean.setNick_name(nick_name);
								userBean.setAvatar(user_avatar);
								// type 0 when the entry refers to a work, 1 otherwise
								if (!TextUtils.isEmpty(userBean.getWorks_id())) {
									userBean.setType(0);
								} else {
									userBean.setType(1);
								}
								mList.add(userBean);
							}
							// The first page creates the adapter and attaches it. Later pages only
							// notify it, e.g. page 2 adds up to 10 rows to mList, then one notify
							// shows them.
							if (currentPage == 1) {
								adapter = new UserDynamicAdapter(UserDynamicActivity.this, mList);
								lv_dynamic.setAdapter(adapter);
							} else {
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
					AbToastUtil.showToast(UserDynamicActivity.this,
							error.getMessage());
					// Stepping back lets the next footer pull retry the same page, e.g. if page 3
					// fails, currentPage returns to 2.
					if (currentPage > 1) currentPage--;
				}

				@Override
				public void onFinish() {
					// Both loading states are ended here on success and failure alike, so the
					// footer can fire again.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					mLoading.dismiss();
				}

				@Override
				public void onStart() {
					mLoading = RefreshDialog.createLoadingDialog(UserDynamicActivity.this);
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

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {

		// With totalPage 3 and currentPage 3 this shows the "all loaded" toast; before any success
		// totalPage is 0, so every footer pull stops here.
		if (currentPage >= totalPage) {
			AbToastUtil.showToast(UserDynamicActivity.this,
					"亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			currentPage++;
			request_dynamic_info();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the page counter goes back to 1 after the comment request, and mList keeps the rows
		// already loaded.
		if(requestCode == REQUEST_CODE_COMMENT){
			currentPage = 1;
		}
	}

}
