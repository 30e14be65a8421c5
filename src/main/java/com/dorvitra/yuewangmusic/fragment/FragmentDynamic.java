/*
 * Shows a paged, pull-to-refresh feed with two tabs, hot posts and posts by followed users, or a
 * login prompt when the preferences say no one is logged in. onCreateContentView builds the view,
 * and its load listener fetches page 1 of the hot feed. Tab clicks, header refresh and footer
 * load-more then reset or advance the shared currentPage and call request_hot_dynamic or
 * request_dynamic. Both requests post currentPage and pageSize, parse the JSON reply and append
 * beans to the static mList. On page 1 they set a new adapter; on later pages they notify the
 * existing one. totalPage from the last reply bounds load-more, and dynamic_type picks which
 * request is repeated.
 */
package com.dorvitra.yuewangmusic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.fragment.AbFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.LoginActivity;
import com.dorvitra.yuewangmusic.NearByLikeActivity;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.adapter.AttentionUserDynamicAdapter;
import com.dorvitra.yuewangmusic.bean.AttentionUserDynamicBean;
import com.dorvitra.yuewangmusic.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function:动态主界面
 * 
 */
public class FragmentDynamic extends AbFragment implements View.OnClickListener{
	private Activity mActivity = null;
	private final static int REQUEST_CODE_DYNAMIC = 1;
	/**
	 * Static, so the list outlives this fragment and is shared by every instance. A new view's first
	 * load and every reload of page 1 clear it first. The adapter wraps this same list, so later
	 * pages only need a notify.
	 */
	public static List<AttentionUserDynamicBean> mList = new ArrayList<AttentionUserDynamicBean>();
	/** 下拉刷新控件 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	private AbHttpUtil httpUtil;
	/**
	 * Static and shared by both tabs. It is reset to 1 on a new view's first load, a tab switch and
	 * a header refresh.
	 */
	public static int currentPage = 1;
	/**
	 * Sent as the pageSize form parameter on every request of both feeds, so each page asks for up
	 * to 10 items.
	 */
	private int pageSize = 10;
	private AttentionUserDynamicAdapter adapter;
	/**
	 * Page count from the last successful reply. It stays 0 until then, so loadMoreTask treats the
	 * feed as fully loaded before the first page arrives, since currentPage 1 >= 0.
	 */
	private int totalPage = 0; 
	private TextView tv_hot_dynamic,tv_my_dynamic;
	private String user_id;
	/**
	 * Refresh and load-more compare this only with my_dynamic, so any value other than 3 repeats
	 * the hot feed request.
	 */
	private int dynamic_type = 2,// 2：热门动态 3：我的动态
	hot_dynamic = 2, my_dynamic = 3;
	/**
	 * The followed-users feed shows this panel in place of the list when it has no items; the hot
	 * feed always hides it.
	 */
	private View ll_refresh_empty;// 暂无数据
	private Button btn_no_data, btn_refresh, btn_login;
	private TextView tv_empty_message;// 空消息
	public FragmentDynamic(String user_id) {
		this.user_id =user_id;
		System.out.println("构造函数"+user_id);
		
	}

	/** The system restores the fragment through this one; the feeds take the user id from the preferences. */
	public FragmentDynamic() {
	}

	/**
	 * The layout is chosen once, by the login flag at creation time, so a login made later shows
	 * the feed only in a newly created view.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Must be set before isLogin() and getLocalUserId(), which read the preferences through mActivity.
		mActivity = this.getActivity();
		System.out.println("@@@@@@"+getLocalUserId());
		
		View view = null;
		// Logged out, the content is only the login prompt: its button is the one view with a
		// click listener, and nothing is fetched.
		if(!isLogin()) {
			view = inflater.inflate(R.layout.empty_login, null);
			btn_login = (Button) view.findViewById(R.id.btn_login);
			btn_login.setOnClickListener(this);
			
			// With nothing to fetch, the load step only reveals the content view.
			setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onLoad() {
					showContentView();
				}
			});
		} else {
		view = inflater.inflate(R.layout.pull_to_refresh_list_dynamic, null);
		
		tv_hot_dynamic = (TextView) view.findViewById(R.id.tv_hot_dynamic);
		tv_my_dynamic = (TextView) view.findViewById(R.id.tv_my_dynamic);
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		mListView = (ListView) view.findViewById(R.id.mListView);
		// httpUtil is set only in this branch, and the request methods are reached only through
		// listeners this branch installs.
		httpUtil = AbHttpUtil.getInstance(mActivity);
		

		// Empty-state panel; its two buttons are handled in onClick according to the login flag.
		ll_refresh_empty = view.findViewById(R.id.ll_refresh_empty);
		btn_no_data = (Button) ll_refresh_empty.findViewById(R.id.btn_no_data);
		btn_refresh = (Button) ll_refresh_empty.findViewById(R.id.btn_refresh);
		tv_empty_message = (TextView) ll_refresh_empty.findViewById(R.id.tv_empty_message);
		//设置样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		//绑定监听
		initListener();

		
		// The first load always fetches the hot feed, in line with the default dynamic_type, from
		// page 1 into an empty list whatever an earlier instance left in the static ones.
		setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onLoad() {
					mList.clear();
					currentPage = 1;
					request_hot_dynamic();
			}
		});
		}
		return view;
		}

	private void initListener() {
		tv_hot_dynamic.setOnClickListener(this);
		tv_my_dynamic.setOnClickListener(this);
		btn_no_data.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		

		// Footer pulls go through loadMoreTask, which checks totalPage before advancing the page.
		mAbPullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				loadMoreTask();
			}
		});
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// The adapter wraps mList itself, so it is notified right after the clear; a
				// ListView whose adapter data changed without a notification can throw while
				// laying out.
				mList.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				currentPage = 1;
				// Reloads page 1 of whichever feed the selected tab shows.
				if (dynamic_type == my_dynamic) {
					request_dynamic();
				} else {
					request_hot_dynamic();
				}
			}
		});
		}

	@Override
	public void setResource() {

	}

	// 加载关注动态
	public void request_dynamic() {
		AbRequestParams params = new AbRequestParams();
		// The followed-users feed is addressed by the logged-in user id from the preferences,
		// appended to the path; paging goes in the form parameters.
		String url = "http://203.0.113.10/Dorvitra/app/attention/dynamic/" + getLocalUserId();
				params.put("currentPage", String.valueOf(currentPage));
				params.put("pageSize", String.valueOf(pageSize));
				
				httpUtil.post(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// 获取数据成功会调用这里
						AbLogUtil.i("attentionDynamic", content);
						JSONObject jsonObject;
						Gson gson = new Gson();
						try {
							jsonObject = new JSONObject(content);

						// Any result other than "success" only shows a toast and leaves mList and
						// totalPage as they were. A reply without these keys throws JSONException,
						// which is caught and printed.
						if (jsonObject.getString("result").equals("success")) {
							// Refreshed on every page, so the bound follows the server's latest
							// count.
							totalPage = jsonObject.getInt("totalPage");


							JSONArray resultObjectArray_dynamic_list = jsonObject
									.getJSONArray("dynamicList");
							for (int i = 0; i < resultObjectArray_dynamic_list.length(); i++) {
								JSONObject jo = resultObjectArray_dynamic_list
										.getJSONObject(i);
								// Gson maps each item by re-serializing the JSONObject to text.
								AttentionUserDynamicBean userBean = gson.fromJson(
										jo.toString(),
										AttentionUserDynamicBean.class);
								// Items carrying a works id are DYNAMIC_WORKS and the rest are DYNAMIC_PHOTOS.
								// The hot feed marks every item DYNAMIC_WORKS.
								if(!TextUtils.isEmpty(userBean.getWorks_id())) {
									userBean.setType(AttentionUserDynamicAdapter.DYNAMIC_WORKS);
								} else {
									userBean.setType(AttentionUserDynamicAdapter.DYNAMIC_PHOTOS);
								}
								mList.add(userBean);
							}
							
							//无数据
							if(mList.size()==0){
								mListView.setVisibility(View.GONE);
								ll_refresh_empty.setVisibility(View.VISIBLE);
								btn_no_data.setVisibility(View.VISIBLE);
								tv_empty_message.setText("您还没有好友更新动态\n去关注一些乐王达人吧");
							}else{
								mListView.setVisibility(View.VISIBLE);
								ll_refresh_empty.setVisibility(View.GONE);
								btn_no_data.setVisibility(View.GONE);
							}

							// 为适配器准备数据

							if (currentPage == 1) {
								adapter = new AttentionUserDynamicAdapter(mActivity,
										mList);
								mListView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}

							showContentView(); //显示内容主界面
							} else {
								// 服务器异常
								AbToastUtil.showToast(mActivity, "服务器异常");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(mActivity, error.getMessage());
						// A failed next page steps back, so load-more asks for it again.
						if (currentPage > 1) currentPage--;
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						// 刷新动作完成
						mAbPullToRefreshView.onHeaderRefreshFinish();
						mAbPullToRefreshView.onFooterLoadFinish();
					}

				});
	}
	// 获取热门动态
	public void request_hot_dynamic() {
		AbRequestParams params = new AbRequestParams();
		// The hot feed is not per user, so no id is appended.
		String url = "http://203.0.113.10/Dorvitra/app/users/hot_dynamic/";
		params.put("currentPage", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		
		httpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// 获取数据成功会调用这里
				JSONObject jsonObject;
				Gson gson = new Gson();
				try {
					jsonObject = new JSONObject(content);
					
					if (jsonObject.getString("result").equals("success")) {
						totalPage = jsonObject.getInt("totalPage");
						
						JSONArray resultObjectArray_dynamic_list = jsonObject
								.getJSONArray("dynamicList");
						for (int i = 0; i < resultObjectArray_dynamic_list.length(); i++) {
							JSONObject jo = resultObjectArray_dynamic_list
									.getJSONObject(i);
							AttentionUserDynamicBean userBean = gson.fromJson(
									jo.toString(),
									AttentionUserDynamicBean.class);
							userBean.setType(AttentionUserDynamicAdapter.DYNAMIC_WORKS);
							mList.add(userBean);
						}
						
						// 为适配器准备数据
						mListView.setVisibility(View.VISIBLE);
						ll_refresh_empty.setVisibility(View.GONE);
						if (currentPage == 1) {
							adapter = new AttentionUserDynamicAdapter(mActivity,
									mList);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						
						showContentView(); //显示内容主界面
					} else {
						// 服务器异常
						AbToastUtil.showToast(mActivity, "服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(mActivity, error.getMessage());
				// A failed next page steps back, so load-more asks for it again.
				if (currentPage > 1) currentPage--;
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
				// 刷新动作完成
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
			
		});
	}

	/**
	 * Pages are 1-based. With totalPage 3, load-more requests pages 2 and 3, then shows the "all
	 * loaded" toast. currentPage is incremented before the request because the request reads it,
	 * and stepped back when that request fails.
	 */
	public void loadMoreTask() {
		// 加载更多
		if (currentPage >= totalPage) {

			// At the last page no request is sent, so the footer spinner is closed here instead of
			// in onFinish, and the list scrolls to its final row.
			AbToastUtil.showToast(mActivity, "亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
			mListView.setSelection(mList.size() - 1);
		} else {
			currentPage++;
			// Continues whichever feed the selected tab shows.
			if (dynamic_type == my_dynamic) {
				request_dynamic();
			} else {
				request_hot_dynamic();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button exists only in the logged-out layout.
		case R.id.btn_login:
			CommonUtil.gotoActivity(mActivity, LoginActivity.class, false);
			break;
		// 热门动态
		case R.id.tv_hot_dynamic:
			// A tab switch clears the list, notifies the adapter and resets to page 1 before
			// fetching. The tab colors are updated before the reply arrives.
			mList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			currentPage = 1;
			dynamic_type = hot_dynamic;
			// The selected tab takes blue900 and the other takes the gray bottom color.
			tv_hot_dynamic.setBackgroundResource(R.color.blue900);
			tv_my_dynamic.setBackgroundResource(R.color.home_bottom_bg_gray);
			request_hot_dynamic();
			break;
		// 我的动态
		case R.id.tv_my_dynamic:
			mList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			currentPage = 1;
			dynamic_type = my_dynamic;
			tv_hot_dynamic.setBackgroundResource(R.color.home_bottom_bg_gray);
			tv_my_dynamic.setBackgroundResource(R.color.blue900);
			request_dynamic();
			break;
		// Logged-in users are sent to NearByLikeActivity to find people to follow; others go to
		// login.
		case R.id.btn_no_data:
			if (AbSharedUtil.getBoolean(mActivity,"pre_isLogin" , false)) {
					CommonUtil.gotoActivity(mActivity, NearByLikeActivity.class,
							false);
			} else {
				CommonUtil.gotoActivity(mActivity, LoginActivity.class, false);
			}
			break;
		// Logged in, this reloads the followed-users feed at the current page; otherwise it opens
		// login.
		case R.id.btn_refresh:
			if (AbSharedUtil.getBoolean(mActivity,"pre_isLogin" , false)) {
				request_dynamic();
			}else {
				CommonUtil.gotoActivity(mActivity, LoginActivity.class, false);
			}
			break;
		}
	}

	/**
	 * Returns false when the pre_isLogin flag was never stored.
	 */
	protected boolean isLogin() {
		
		return AbSharedUtil.getBoolean(mActivity,
				"pre_isLogin", false);
	}

	/**
	 * Read from the preferences on each call, so a request always uses the id saved at the time it
	 * is made.
	 */
	protected String getLocalUserId() {
		
		return AbSharedUtil.getString(mActivity,
				"user_id");
	}
}
