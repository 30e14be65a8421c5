/*
 * Lists the users followed by the user whose id arrives in the "user_id" extra, loading further
 * pages as the footer is pulled. The "request_code" extra sets the title and decides what a tap
 * does. From the personal centre a tap opens that user's profile; otherwise the chosen user id is
 * returned to the caller and the screen finishes. Page 1 creates the adapter, and later pages
 * append to the shared mList and notify it. A page that fails to load rolls currentPage back, so
 * the next pull retries it.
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
import com.dorvitra.yuewangmusic.adapter.UserAttentionsAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.AttentionsBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAttentionsActivity extends BaseActivity implements View.OnClickListener,AbPullToRefreshView.OnFooterLoadListener{
	private AbTitleBar mAbTitleBar = null;
	private ListView lv_attention;
	private UserAttentionsAdapter adapter;
	private AttentionsBean bean;
	// 从个人中心进来的
	private static final int REQUEST_CODE_MINE = 3;
	private final static int REQUEST_CODE_COMMENT = 1;
	private ArrayList<AttentionsBean> mList = new ArrayList<AttentionsBean>();
	/**
	 * totalPage is 0 until the first successful response; currentPage is 1-based.
	 */
	private int totalPage,currentPage = 1,pageSize = 10;
	private String  user_id,nick_name;
	private int from;
	private Dialog mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_user_attentions);
		// Read once here for the title; the item click reads the same extra again from the intent.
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
			mAbTitleBar.setTitleText("我的关注");
		}else{
			// For any other caller the title is built from the nick_name extra.
			mAbTitleBar.setTitleText(nick_name+"的关注");
		}
		
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}
	
	private void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullRefreshView);
		// Only footer loading of the next page is enabled; pull-down refresh is off.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		lv_attention = (ListView) findViewById(R.id.lv_attentions);
		request_attention_info();
	}

	private void initListener() {
		lv_attention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes straight into mList, the list the adapter displays, so the
				// id matches the tapped row.
				if(getIntent().getIntExtra("request_code", 0) == REQUEST_CODE_MINE){
					Bundle bundle=new Bundle();
					bundle.putString("user_id", mList.get(position).getUsers_id());
					CommonUtil.gotoActivityWithData(UserAttentionsActivity.this, UserInfoActivity.class, bundle, false);
				}else{
					// The chosen id goes back through setResult, so the caller receives it only if
					// it started this screen for a result.
					Intent data = new Intent();
					data.putExtra("user_id", mList.get(position).getUsers_id());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}
		
	/**
	 * Posts currentPage and pageSize for the user_id given by the caller and appends the returned
	 * attentionsList to mList. Without a network nothing is sent. For a later page the page number
	 * is rolled back and the footer is released here, because no callbacks will run.
	 */
	private void request_attention_info() {
		AbLogUtil.d("Comments", "开始请求用户关注的人");		
		if (HttpUtils_2.checkNetWork(this)) {   //检查网络
			AbRequestParams params = new AbRequestParams();
			params.put("currentPage", String.valueOf(currentPage));//页码值
			params.put("pageSize", String.valueOf(pageSize));//每页显示数目值
			
			String url = "http://203.0.113.10/Dorvitra/app/attention/view/"+user_id;
			httpUtil.post(url,params,new AbStringHttpResponseListener() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(UserAttentionsActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						
						String result = jsonObject.getString("result");						
						if (result.equals("success")) {
							
							// Refreshed on every success and used by onFooterLoad as the last page
							// to request.
							totalPage = jsonObject.getInt("totalPage");							
							JSONArray resultObjectArray_attentions_list = jsonObject.getJSONArray("attentionsList");							
							// Each element is turned back into a JSON string and mapped onto
							// AttentionsBean by Gson, so the JSON keys must match the bean's field
							// names.
							for (int i = 0; i < resultObjectArray_attentions_list.length(); i++) {
								JSONObject jo = resultObjectArray_attentions_list.getJSONObject(i);
								AttentionsBean attentionBean = gson.fromJson(jo.toString(), AttentionsBean.class);
								mList.add(attentionBean);
							}
							
							// Page 1 binds a new adapter over mList. Later pages have already been
							// appended to that same list, so only a notify is needed.
							if (currentPage == 1) {
								adapter = new UserAttentionsAdapter(UserAttentionsActivity.this,mList);
								lv_attention.setAdapter(adapter);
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
					AbToastUtil.showToast(UserAttentionsActivity.this,error.getMessage());
					// Page 1 is never rolled back, so currentPage stays at 1 or more.
					if (currentPage > 1) currentPage--;
					}
				
				@Override
				public void onStart() {						
					// Created for each request and dismissed in onFinish, which runs after both
					// success and failure.
					mLoading = RefreshDialog.createLoadingDialog(UserAttentionsActivity.this);
					mLoading.show();
					}
				
				@Override
				public void onFinish() {
					// Releases both the header and the footer so the next pull can start.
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
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// For example, with totalPage 4, pages 2, 3 and 4 are requested on successive pulls, and
		// the fifth pull only shows the toast.
		if(currentPage >= totalPage){
			AbToastUtil.showToast(this, "亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		}else{
			currentPage = currentPage + 1;
			request_attention_info();
		}
	}
	
	
}
