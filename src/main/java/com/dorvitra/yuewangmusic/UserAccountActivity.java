/*
 * Shows the balance passed in through the "account" extra, above a paged list of payment records
 * fetched from the server. initView requests page 1. Each later page is requested from
 * onFooterLoad, which increments currentPage before calling request_pay_info. Results are appended
 * to mList, which the adapter shares, so page 1 creates the adapter and later pages only notify
 * it. A page that fails to load rolls currentPage back, so the next footer pull asks for the same
 * page again. Tapping the recharge text opens RechargeActivity.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.UserAccountAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.AttentionsBean;
import com.dorvitra.yuewangmusic.bean.UserAccountBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountActivity extends BaseActivity implements View.OnClickListener,AbPullToRefreshView.OnFooterLoadListener{
	private AbTitleBar mAbTitleBar = null;
	private ListView mListView;
	private UserAccountAdapter adapter;
	private AttentionsBean bean;
	// 从个人中心进来的
	private static final int REQUEST_CODE_MINE = 3;
	private final static int REQUEST_CODE_COMMENT = 1;
	private ArrayList<UserAccountBean> mList = new ArrayList<UserAccountBean>();
	/**
	 * totalPage stays 0 until the first successful response. currentPage starts at 1 and is
	 * changed only by onFooterLoad and by the rollbacks after a failed page.
	 */
	private int totalPage,currentPage = 1,pageSize = 10;
	private String  user_id;
	
	private double account;
	private TextView tv_account,tv_recharge;
	
	private Dialog mLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_user_account);
		// Defaults to 0 when the caller passes no balance. It is shown through string
		// concatenation, so 10 is displayed as "10.0".
		account = getIntent().getDoubleExtra("account", 0);
		initTitle();
		initView();
		initListener();

	}
	private void initTitle() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("我的账户");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}
	
	private void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullRefreshView);
		// Only footer loading of the next page is enabled; pull-down refresh is off.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mListView = (ListView) findViewById(R.id.mListView);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_account.setText(account+"");
		tv_recharge = (TextView) findViewById(R.id.tv_recharge);
		tv_recharge.setOnClickListener(this);
		// Runs after the list and the refresh view are bound, because the response callbacks use
		// both.
		request_pay_info();
	}

	private void initListener() {
	}
	/**
	 * Posts currentPage and pageSize to the user's pay endpoint and appends the returned payList
	 * to mList. Without a network nothing is sent. For a later page the page number is rolled back
	 * and the footer is released here, because no onFinish callback will run.
	 */
	private void request_pay_info() {
		
		if (HttpUtils_2.checkNetWork(this)) {   //检查网络
			AbRequestParams params = new AbRequestParams();
			params.put("currentPage", String.valueOf(currentPage));//页码值
			params.put("pageSize", String.valueOf(pageSize));//每页显示数目值
			
			String url = "http://203.0.113.10/Dorvitra/app/account/pay/"+getLocalUserId();
			httpUtil.post(url,params,new AbStringHttpResponseListener() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(UserAccountActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);						
						String result = jsonObject.getString("result");						
						if (result.equals("success")) {
														
							// The totalPage from each response bounds onFooterLoad. For example,
							// totalPage 3 allows pages 2 and 3, and the next pull only shows the
							// finished toast.
							totalPage = jsonObject.getInt("totalPage");
							JSONArray resultObjectArray_pay_list = jsonObject.getJSONArray("payList");
							// Each element is turned back into a JSON string and mapped onto
							// UserAccountBean by Gson, so the JSON keys must match the bean's
							// field names.
							for (int i = 0; i < resultObjectArray_pay_list.length(); i++) {
								JSONObject jo = resultObjectArray_pay_list.getJSONObject(i);
								UserAccountBean bean = gson.fromJson(jo.toString(), UserAccountBean.class);
								mList.add(bean);
							}
							
							// Page 1 creates the adapter over mList. Later pages land in the same
							// list, so notifyDataSetChanged is enough to show them.
							if (currentPage == 1) {
								adapter = new UserAccountAdapter(UserAccountActivity.this,mList);
								mListView.setAdapter(adapter);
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
				
				/** 失败，调用 */
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(UserAccountActivity.this,error.getMessage());
					// Page 1 is never rolled back, so currentPage stays at 1 or more.
					if (currentPage > 1) currentPage--;
					}
				
				@Override
				public void onStart() {						
					// A new dialog is created for each request; onFinish dismisses it whether the
					// request succeeded or failed.
					mLoading = RefreshDialog.createLoadingDialog(UserAccountActivity.this);
					mLoading.show();
					}
				
				@Override
				public void onFinish() {
					// Releases both the header and the footer so the list can be pulled again.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					mLoading.dismiss();
				}
							
				});
			} else if (currentPage > 1) { // 没有网络：这一页没有请求，页码退回，放开底部
				currentPage--;
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_recharge:
			CommonUtil.gotoActivity(this, RechargeActivity.class,false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// For example, currentPage 2 with totalPage 2 stops here, while currentPage 1 with
		// totalPage 2 requests page 2. Before any successful response totalPage is 0, so every
		// pull stops here.
		if(currentPage >= totalPage){
			AbToastUtil.showToast(this, "亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		}else{
			currentPage = currentPage + 1;
			request_pay_info();
		}
	}
}
