package com.dorvitra.yuewangmusic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ab.fragment.AbFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.adapter.UserFavoriteAdapter;
import com.dorvitra.yuewangmusic.bean.UserFavoriteBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function:我的收藏
 * 
 */
public class FragmentFavorite extends AbFragment {
	private Activity mActivity = null;
	/**
	 * Static, shared by all instances and kept across fragment recreation. A new view's first load
	 * and a header refresh clear it before page 1 is loaded.
	 */
	public static List<UserFavoriteBean> mList = new ArrayList<UserFavoriteBean>();
	/**
	 * A staging buffer. It is filled from one response, merged into mList, then emptied.
	 */
	public static List<UserFavoriteBean> mNewList = new ArrayList<UserFavoriteBean>();
	/** 下拉刷新控件 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	private AbHttpUtil httpUtil;
	/**
	 * Static, so it keeps its value across instances. A new view's first load and a header refresh
	 * reset it to 1.
	 */
	public static int currentPage = 1;
	private int pageSize = 10;
	private ScrollView mScrollView;
	private UserFavoriteAdapter adapter;
	private int totalPage = 0;
	private String user_id;
	private View ll_no_data;
	
	public FragmentFavorite(String user_id) {
		this.user_id =user_id;		
	}

	/** The system restores the fragment through this one; the list takes the user id from the preferences. */
	public FragmentFavorite() {
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mActivity = this.getActivity();
		mScrollView = (ScrollView) mActivity.findViewById(R.id.mScrollView);

		View view = inflater.inflate(R.layout.pull_to_refresh_list, null);

		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.mPullRefreshView);
		mListView = (ListView) view.findViewById(R.id.mListView);
		httpUtil = AbHttpUtil.getInstance(mActivity);
		ll_no_data = view.findViewById(R.id.ll_no_data);

		// 设置样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));

		mAbPullToRefreshView.setPullRefreshEnable(true);
		// 绑定监听
		initListener();

		setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {

			@SuppressLint("NewApi")
			@Override
			public void onLoad() {
				mList.clear();
				currentPage = 1;
				request_favorite();
			}
		});
		return view;

	}

	private void initListener() {
		mAbPullToRefreshView
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						loadMoreTask();
					}
				});
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Clear before resetting the page, so page 1 replaces the list rather than
						// extending it.
						mList.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						currentPage = 1;
						request_favorite();
					}
				});
		}

	@Override
	public void setResource() {
		this.setLoadMessage("正在查询,请稍候");
		this.setRefreshMessage("请求出错，请重试");

	}

	// 加载收藏列表
	public void request_favorite() {
		AbRequestParams params = new AbRequestParams();
		String url = "http://203.0.113.10/Dorvitra/app/favorite/view/" + getLocalUserId();
				params.put("currentPage", String.valueOf(currentPage));
				params.put("pageSize", String.valueOf(pageSize));
				
				httpUtil.post(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// 获取数据成功会调用这里

						AbLogUtil.i("userworks", content);
						JSONObject jsonObject;
						Gson gson = new Gson();
						try {
							jsonObject = new JSONObject(content);

						if (jsonObject.getString("result").equals("success")) {
							totalPage = jsonObject.getInt("totalPage");


							JSONArray resultObjectArray_work_list = jsonObject
									.getJSONArray("favoriteList");
							for (int i = 0; i < resultObjectArray_work_list.length(); i++) {
								JSONObject jo = resultObjectArray_work_list
										.getJSONObject(i);
								UserFavoriteBean worksBean = gson.fromJson(
										jo.toString(),
										UserFavoriteBean.class);
								mNewList.add(worksBean);
							}
							// Append the new page, then empty the staging list so the next
							// response starts from nothing.
							mList.addAll(mNewList);
							mNewList.clear();
							// The no-data view depends on the combined list, so it appears only
							// when nothing has been loaded at all.
							if(mList.size() == 0) {
								ll_no_data.setVisibility(View.VISIBLE);
							} else {
								
								ll_no_data.setVisibility(View.GONE);
							}
							
							// 为适配器准备数据

							// A new adapter sends the list back to its top, so it returns to its place.
							int first = mListView.getFirstVisiblePosition();
							adapter = new UserFavoriteAdapter(mActivity,
									mList);
							mListView.setAdapter(adapter);
							mListView.setSelection(first);
							adapter.notifyDataSetChanged();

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

					// Called after success and failure alike, so both refresh indicators always
					// stop.
					@Override
					public void onFinish() {
						// 刷新动作完成
						mAbPullToRefreshView.onHeaderRefreshFinish();
						mAbPullToRefreshView.onFooterLoadFinish();
					}

				});
	}

	/**
	 * totalPage is 0 before the first successful response, so load-more does nothing until a page
	 * has arrived. With totalPage 2, only page 2 is fetched before the "all loaded" toast; a failed
	 * page 2 is asked for again on the next load-more.
	 */
	public void loadMoreTask() {
		// 加载更多
		if (currentPage >= totalPage) {

			AbToastUtil.showToast(mActivity, "亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			currentPage++;
			request_favorite();
		}
	}

	protected String getLocalUserId() {
		
		return AbSharedUtil.getString(mActivity,
				"user_id");
	}

}
