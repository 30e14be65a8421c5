/*
 * Shows a paged list of posts in two modes: hot posts (dynamic_type 2) and posts from users the
 * logged-in user follows (3). When the pre_isLogin preference is false it inflates a login prompt
 * instead, and onLoad only reveals it. Otherwise onLoad clears the list and fetches page 1 of hot
 * posts; the tabs switch mode, reset to page 1 and reload; pull-down reloads page 1 of the current
 * mode; pull-up advances currentPage and fetches the next page. Both request methods append parsed
 * items to the static mList, build the adapter on page 1 and only notify on later pages. mList and
 * currentPage are static, so all instances share one list and one page counter.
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

public class FragmentUserDynamic extends AbFragment implements View.OnClickListener {

	private Activity mActivity = null;

	private TextView tv_hot_dynamic, tv_my_dynamic;

	/**
	 * dynamic_type decides which request pull-down refresh and loadMoreTask send; only my_dynamic
	 * picks the followed-users request, any other value means hot.
	 */
	private int dynamic_type = 2, hot_dynamic = 2, my_dynamic = 3; // 2代表热门动态，3代表我的动态

	private View ll_refresh_empty; // 刷新失败时显示的扩展页面

	private Button btn_login;

	private Button btn_no_data, btn_refresh;

	private TextView tv_empty_message;

	// 异步通信类
	private AbHttpUtil httpUtil;

	// 数据
	public static List<AttentionUserDynamicBean> mList = new ArrayList<AttentionUserDynamicBean>();

	// 适配器
	private AttentionUserDynamicAdapter adapter;

	// 下拉刷新控件
	private AbPullToRefreshView mAbPullToRefreshView = null;
	// 数据ListView
	private ListView mListView = null;

	// 当前页码
	public static int currentPage = 1;
	// 每页数据数
	private int pageSize = 10;
	// 总页数
	private int totalPage = 0;

	/**
	 * Set by the one-argument constructor, but the request URLs are built from getLocalUserId(),
	 * not from this field.
	 */
	private String user_id;

	private static final int REQUEST_CODE_DYNAMIC = 1;

	public FragmentUserDynamic(String user_id) {
		this.user_id = user_id;
		System.out.println("构造函数" + user_id + "");
	}

	// 系统恢复时用无参构造；动态按本地登录的用户id加载
	public FragmentUserDynamic() {
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Must be assigned before isLogin() and getLocalUserId(), since both read preferences
		// through mActivity.
		mActivity = getActivity();
		System.out.println("@@@@@@" + getLocalUserId() + "");
		View view;
		// The login state is read once per view creation; logging in later does not swap layouts
		// until the view is created again.
		if (!isLogin()) {
			view = inflater.inflate(R.layout.empty_login, null);
			btn_login = (Button) view.findViewById(R.id.btn_login);
			btn_login.setOnClickListener(this);
			setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {
				@SuppressLint("NewApi")
				@Override
				public void onLoad() {
					showContentView();
				}
			});
		} else {
			view = inflater.inflate(R.layout.activity_user_dynamic, null);
			// 顶部两个按钮
			tv_hot_dynamic = (TextView) view.findViewById(R.id.tv_hot_dynamic);
			tv_my_dynamic = (TextView) view.findViewById(R.id.tv_my_dynamic);

			mAbPullToRefreshView = (AbPullToRefreshView) view
					.findViewById(R.id.mPullRefreshView);
			mListView = (ListView) view.findViewById(R.id.mListView);

			// 初始化引擎
			httpUtil = AbHttpUtil.getInstance(mActivity);

			// 无数据时显示的
			ll_refresh_empty = view.findViewById(R.id.ll_refresh_empty);
			btn_no_data = (Button) ll_refresh_empty
					.findViewById(R.id.btn_no_data);
			btn_refresh = (Button) ll_refresh_empty
					.findViewById(R.id.btn_refresh);
			tv_empty_message = (TextView) ll_refresh_empty
					.findViewById(R.id.tv_empty_message);

			// 设置下拉刷新的样式和头部加载时显示的进度条
			mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
					this.getResources().getDrawable(
							R.drawable.progress_circular));
			// 设置下拉刷新的样式和底部加载时显示的进度条
			mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
					this.getResources().getDrawable(
							R.drawable.progress_circular));
			// Wires the tabs, empty-page buttons and pull gestures before any request, so pull and
			// tap events always find their handlers.
			initListener();
			setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {
				@SuppressLint("NewApi")
				@Override
				public void onLoad() {
					// 列表和页码为静态共享，新视图从第一页、空列表开始加载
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

		// 设置上拉刷新监听
		mAbPullToRefreshView
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						loadMoreTask();
					}
				});

		// 设置下拉刷新监听
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Clearing and notifying before the request keeps the ListView from
						// showing rows of the old page while page 1 is loading.
						mList.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						currentPage = 1;
						// 按当前选中的动态类型刷新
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

	// 根据本地登录的用户id请求查询关注用户动态
	public void request_dynamic() {
		AbRequestParams params = new AbRequestParams();
		// Uses the locally stored user id, so the list shows posts for the logged-in account, not
		// for the profile that built this fragment.
		String url = "http://203.0.113.1/Dorvitra/app/attention/dynamic/" + getLocalUserId();
		params.put("currentPage", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		httpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// Both spinners are stopped whichever gesture started the request, because one
				// callback serves refresh and load-more alike.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				AbLogUtil.i("attentionDynamic", content);
				Gson gson = new Gson();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					if (jsonObject.getString("result").equals("success")) {
						// Stored for loadMoreTask, which compares it with currentPage to decide
						// whether another page exists.
						totalPage = jsonObject.getInt("totalPage");

						JSONArray resultObjectArray_dynamic_list = jsonObject
								.getJSONArray("dynamicList");
						for (int i = 0; i < resultObjectArray_dynamic_list
								.length(); i++) {
							JSONObject jo = resultObjectArray_dynamic_list
									.getJSONObject(i);
							AttentionUserDynamicBean userBean = gson.fromJson(
									jo.toString(),
									AttentionUserDynamicBean.class);
							// A non-empty works_id marks the item as a works post and anything
							// else as a photo post; the adapter uses this type to choose the row
							// layout.
							if (!TextUtils.isEmpty(userBean.getWorks_id())) {
								userBean.setType(AttentionUserDynamicAdapter.DYNAMIC_WORKS);
							} else {
								userBean.setType(AttentionUserDynamicAdapter.DYNAMIC_PHOTOS);
							}
							mList.add(userBean);
						}
						// Checks the accumulated list, so the empty page appears only when page 1
						// and any earlier pages together yielded no items.
						if (mList.size() == 0) {
							mListView.setVisibility(View.GONE);
							ll_refresh_empty.setVisibility(View.VISIBLE);
							btn_no_data.setVisibility(View.VISIBLE);
							tv_empty_message.setText("您还没有好友更新动态\n去关注一些乐王达人吧");
						} else {
							mListView.setVisibility(View.VISIBLE);
							ll_refresh_empty.setVisibility(View.GONE);
							btn_no_data.setVisibility(View.GONE);
						}
						// Page 1 binds a new adapter; later pages only call notifyDataSetChanged
						// on the adapter built for page 1, which assumes page 1 succeeded first.
						if (currentPage == 1) {
							adapter = new AttentionUserDynamicAdapter(mActivity,
									mList);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						showContentView();
					} else {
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
				// 加载更多失败时退回原页，下次重新请求这一页
				if (currentPage > 1) currentPage--;
			}
		});
	}

	// 请求热门动态
	public void request_hot_dynamic() {
		AbRequestParams params = new AbRequestParams();
		String url = "http://203.0.113.1/Dorvitra/app/users/hot_dynamic/";
		params.put("currentPage", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		httpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					if (jsonObject.getString("result").equals("success")) {
						totalPage = jsonObject.getInt("totalPage");

						JSONArray resultObjectArray_dynamic_list = jsonObject
								.getJSONArray("dynamicList");
						for (int i = 0; i < resultObjectArray_dynamic_list
								.length(); i++) {
							JSONObject jo = resultObjectArray_dynamic_list
									.getJSONObject(i);
							AttentionUserDynamicBean userBean = gson.fromJson(
									jo.toString(),
									AttentionUserDynamicBean.class);
							// Every hot item is typed as a works post without checking works_id,
							// unlike the followed-users request.
							userBean.setType(AttentionUserDynamicAdapter.DYNAMIC_WORKS);
							mList.add(userBean);
						}
						// This path always hides the empty page, even when the list comes back
						// empty.
						mListView.setVisibility(View.VISIBLE);
						ll_refresh_empty.setVisibility(View.GONE);
						if (currentPage == 1) {
							adapter = new AttentionUserDynamicAdapter(mActivity,
									mList);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						showContentView();
					} else {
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
				// 加载更多失败时退回原页，下次重新请求这一页
				if (currentPage > 1) currentPage--;
			}
		});
	}

	public void loadMoreTask() {
		// With totalPage 3, currentPage 3 only shows the toast and stops the footer spinner; at
		// currentPage 2 it moves to 3 and requests, and a failure moves it back to 2.
		if (currentPage >= totalPage) {
			AbToastUtil.showToast(mActivity, "亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
			// Scrolls to the last loaded item so the finished footer does not leave a gap below
			// the list.
			mListView.setSelection(mList.size() - 1);
		} else {
			currentPage++;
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

		case R.id.btn_login:
			CommonUtil.gotoActivity(mActivity, LoginActivity.class, false);
			break;

		// 热门动态按钮
		case R.id.tv_hot_dynamic:
			mList.clear();
			// Notifying right after the clear keeps the adapter's row count in step with the
			// emptied shared list until the new data arrives.
			if (adapter != null) adapter.notifyDataSetChanged();
			currentPage = 1;
			dynamic_type = hot_dynamic;
			// The two background colours mark the chosen tab and must be swapped together with
			// dynamic_type to stay consistent.
			tv_hot_dynamic.setBackgroundResource(R.color.blue900);
			tv_my_dynamic.setBackgroundResource(R.color.home_bottom_bg_gray);
			request_hot_dynamic();
			break;

		// 我的动态按钮
		case R.id.tv_my_dynamic:
			mList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			currentPage = 1;
			dynamic_type = my_dynamic;
			tv_hot_dynamic.setBackgroundResource(R.color.home_bottom_bg_gray);
			tv_my_dynamic.setBackgroundResource(R.color.blue900);
			request_dynamic();
			break;

		// 无数据页面的两个按钮
		case R.id.btn_no_data:
			// A logged-in user is sent to NearByLikeActivity to find people to follow; otherwise
			// the login screen opens.
			if (AbSharedUtil.getBoolean(mActivity,
					"pre_isLogin", false)) {
				CommonUtil.gotoActivity(mActivity, NearByLikeActivity.class,
						false);
			} else {
				CommonUtil.gotoActivity(mActivity, LoginActivity.class, false);
			}
			break;
		case R.id.btn_refresh:
			if (AbSharedUtil.getBoolean(mActivity,
					"pre_isLogin", false)) {
				// Retries the followed-users request with the current currentPage and list,
				// without resetting either.
				request_dynamic();
			} else {
				CommonUtil.gotoActivity(mActivity, LoginActivity.class, false);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the pre_isLogin preference with false as the default, so a missing key counts as
	 * logged out; it needs mActivity to be set.
	 */
	protected boolean isLogin() {
		return AbSharedUtil.getBoolean(mActivity,
				"pre_isLogin", false);
	}

	/**
	 * Returns the stored user_id preference, which every followed-users request URL uses.
	 */
	protected String getLocalUserId() {
		return AbSharedUtil.getString(mActivity, "user_id");
	}
}
