/*
 * Shows the signed-in user's private-message list, fetched from the server one page at a time and
 * appended to a single list as the user pulls the footer. onCreate reads the local user id first.
 * initView then turns off header refresh, registers this activity as the footer listener and
 * requests page 1. Each later page comes from onFooterLoad, which advances currentPage before
 * calling request_message_info. Parsed messages are appended to mList, which the adapter also
 * holds. Tapping a row opens MessageActivity with that row's sender id and nick name.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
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
import com.dorvitra.yuewangmusic.adapter.UserMessageAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.AttentionsBean;
import com.dorvitra.yuewangmusic.bean.MyMessageBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 我的私信
 */
public class UserMessageActivity extends BaseActivity implements
		View.OnClickListener, AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * titlbar控件
	 */
	private AbTitleBar mAbTitleBar = null;
	
	/**
	 * Set from every successful response and checked by onFooterLoad. It stays 0 until the first
	 * response arrives, so a footer pull before then finds currentPage 1 >= 0 and reports the list
	 * as complete.
	 */
	private int totalPage;
	private String user_id;
	/**
	 * Never cleared, so pages only ever append. The adapter is built over this same list, so list
	 * positions and mList indexes always match.
	 */
	private ArrayList<MyMessageBean> mList = new ArrayList<MyMessageBean>();
	/**
	 * 1-based page counter. It is raised before a footer request and lowered again when that page
	 * is not fetched, so it tracks the last page loaded or in flight.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private UserMessageAdapter adapter;
	private ListView lv_message;
	private AttentionsBean bean;
	private Dialog mLoading;
	private static final int REQUEST_CODE_COMMENT = 1;
	private static final int REQUEST_CODE_MINE = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_user_message);
		// Must be set before initView, because initView sends the first request and its URL ends
		// with this id.
		user_id = getLocalUserId();
		initTitle();
		initView();
		initListener();
	}

	private void initTitle() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("我的私信");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}
	private void initView() {
		mAbPullToRefreshView=(AbPullToRefreshView)findViewById(R.id.abPullRefreshView);
		// Only footer loading is enabled, so the list can grow but is never reloaded from page 1
		// while this screen is open.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		lv_message = (ListView) findViewById(R.id.lv_messages);
		request_message_info();
	}

	private void initListener() {
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The row position is used directly as an index into mList. This works because the
				// adapter shows exactly this list.
				bundle.putString("user_id", mList.get(position).getSend_user_id());
				bundle.putString("nick_name", mList.get(position).getNick_name());
				CommonUtil.gotoActivityWithData(UserMessageActivity.this, MessageActivity.class, bundle, false);
			}
		});
	}
	
	private void request_message_info() {
		AbLogUtil.d("Comments", "开始请求我的私信列表");
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			params.put("currentPage", String.valueOf(currentPage));
			params.put("pageSize", String.valueOf(pageSize));
			String url = "http://203.0.113.1/Dorvitra/app/message/get/"
					+ user_id;
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(UserMessageActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("result").equals("success")) {
							totalPage = jsonObject.getInt("totalPage");
							JSONArray resultObjectArray_message_list = jsonObject
									.getJSONArray("messageList");
							for (int i = 0; i < resultObjectArray_message_list
									.length(); i++) {
								JSONObject jo = resultObjectArray_message_list
										.getJSONObject(i);
								MyMessageBean messageBean = gson.fromJson(
										jo.toString(), MyMessageBean.class);
								mList.add(messageBean);
							}
							// Page 1 creates the adapter and attaches it. Later pages only notify
							// it, since the new beans are already in the shared mList. For
							// example, a second page of 10 takes mList from 10 to 20 items, then
							// notifyDataSetChanged runs.
							if (currentPage == 1) {
								adapter = new UserMessageAdapter(
										UserMessageActivity.this, mList);
								lv_message.setAdapter(adapter);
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
					AbToastUtil.showToast(UserMessageActivity.this, error
							.getMessage());
					// Rolling back lets the next footer pull retry the same page. For example, a
					// failed page 3 drops currentPage to 2, and the next pull raises it to 3
					// again.
					if (currentPage > 1) currentPage--;
				}

				@Override
				public void onFinish() {
					// Ends both pull states whatever the outcome, so the footer is released after
					// success, a non-success result or a failure.
					mAbPullToRefreshView.onHeaderRefreshFinish();  
					mAbPullToRefreshView.onFooterLoadFinish();  
					// mLoading is created in onStart, so this relies on onStart having run for the
					// same request.
					mLoading.dismiss();
				};

				@Override
				public void onStart() {
					mLoading = RefreshDialog.createLoadingDialog(UserMessageActivity.this);
					mLoading.show();
				};
			});
		} else if (currentPage > 1) { // 没有网络：这一页没有请求，页码退回，放开底部
			currentPage--;
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
		// Example: with totalPage 3, a pull at page 3 shows the toast and releases the footer,
		// while a pull at page 2 moves to page 3 and requests it.
		if (currentPage >= totalPage){
			AbToastUtil.showToast(this, "亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		}
		else{
			currentPage++;
			request_message_info();
		}
	}
}
