/*
 * Shows the logged-in user's works as a paged pull-to-refresh list. A first load or a header pull
 * clears the list and asks the server for page 1, and a footer pull moves to the next page while
 * pages remain. Each response is parsed with Gson into beans that are appended to the list; the
 * adapter is then rebuilt and the no-data view shown or hidden. The list and the current page are
 * static, so every instance of this fragment shares them, and the request's finish callback ends
 * whichever pull animation is running.
 */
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
import com.dorvitra.yuewangmusic.adapter.UserWorksAdapter;
import com.dorvitra.yuewangmusic.bean.UserWorksBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyWorks extends AbFragment {
	/**UI相关**/
	private Activity mActivity = null;
	private ScrollView mScrollView;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	/**数据相关**/
	public static List<UserWorksBean> mList = new ArrayList<UserWorksBean>();
	/**
	 * Staging list filled while one response is parsed, then appended to mList and emptied after a
	 * successful parse.
	 */
	public static List<UserWorksBean> mNewList=new ArrayList<UserWorksBean>();
	/**分页相关**/
	public static int currentPage = 1;
	private int pageSize = 10;
	/**
	 * Page count from the last successful response. It stays 0 until then, so a footer pull before
	 * any success reports that everything is loaded.
	 */
	private int totalPage = 0;
	
	private UserWorksAdapter adapter;
	private AbHttpUtil httpUtil;
	private View ll_no_data;
	
	private String  user_id;
	
	/**
	 * The given user_id is only printed below; requests use the id stored locally.
	 */
	public FragmentMyWorks(String user_id) {
		this.user_id=user_id;
	}
	
	//系统恢复时用无参构造，作品按本地登录的用户id加载
	public FragmentMyWorks() {
	}
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Must be set before getLocalUserId(), which reads the user id through mActivity.
		mActivity = this.getActivity();
		System.out.println("@@@@@@"+getLocalUserId());
		System.out.println("@@@@@@"+user_id);
		mScrollView=(ScrollView)mActivity.findViewById(R.id.mScrollView);
		//导入布局
		View view = inflater.inflate(R.layout.pull_to_refresh_list, null);
		
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		mListView = (ListView) view.findViewById(R.id.mListView);
		
		httpUtil = AbHttpUtil.getInstance(mActivity); 
		ll_no_data = view.findViewById(R.id.ll_no_data);
		
		//设置刷新样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		
		initListener();
		
		//设置加载监听
		setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onLoad() {
				//初始化获取最新数据，列表和页码为静态共享，从第一页、空列表开始
				mList.clear();
				currentPage=1;
				request_works();
			}
		});
		
		return view;
	}
	/**
	 * 初始化监听器
	 * @return void
	 */
	private void initListener() {
		
		//底部监听器
		mAbPullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener(){
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				loadMoreTask();
			}
		});
		//刷新监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener(){
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				mList.clear();
				// Notifying here makes the list show empty while page 1 is fetched, instead of
				// keeping views bound to the cleared data.
				if(adapter!=null) adapter.notifyDataSetChanged();
				currentPage=1;
				request_works();
			}
		});
		
	}
	@Override
	public void setResource() {
		setLoadMessage("正在查询,请稍候");
		setRefreshMessage("请求出错，请重试");
	}
	
	/**
	 * 获取最新数据
	 * @return void
	 */
	public void request_works() {
		AbRequestParams params = new AbRequestParams();
		
		// The user id goes in the path, and the page number and page size go as POST parameters,
		// e.g. currentPage 2 with pageSize 10.
		String url = "http://203.0.113.10/Dorvitra/app/works/"+getLocalUserId();
		
		params.put("currentPage", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		
		httpUtil.post(url, params, new AbStringHttpResponseListener()
		{

			// 获取数据成功会调用这里
			public void onSuccess(int statusCode, String content)
			{
				AbLogUtil.i("userworks", content);
				Gson gson = new Gson();
				
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("result").equals("success"))
					{
						// Kept for loadMoreTask, which compares it with currentPage to decide
						// whether another page exists.
						totalPage = jsonObject.getInt("totalPage");
						AbLogUtil.i("userworks", "good");
							JSONArray resultObjectArray_work_list = jsonObject
							.getJSONArray("worksList");
							for (int i = 0; i < resultObjectArray_work_list.length(); i++)
							{
								JSONObject jo = resultObjectArray_work_list
								.getJSONObject(i);
								UserWorksBean worksBean = gson.fromJson(
								jo.toString(), UserWorksBean.class);
								mNewList.add(worksBean);
							}
						mList.addAll(mNewList);
						mNewList.clear();
						// The no-data view follows the whole accumulated list, so an empty later
						// page does not show it once earlier pages have items.
						if(mList.size()==0){
							ll_no_data.setVisibility(View.VISIBLE);
						}else{
							ll_no_data.setVisibility(View.GONE);
						}
						int first=mListView.getFirstVisiblePosition();//新适配器会让列表回到顶部，加载后回到原处
						adapter = new UserWorksAdapter(mActivity,mList);
								mListView.setAdapter(adapter);
						mListView.setSelection(first);
						adapter.notifyDataSetChanged();
						showContentView();
					}
					else
					{
						AbToastUtil.showToast(mActivity, "服务器异常");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		
			// 开始执行前
			public void onStart()
			{
			}
		
			// 失败，调用
			public void onFailure(int statusCode, String content,
					Throwable error)
			{
				AbToastUtil.showToast(mActivity, error.getMessage());
				//加载更多失败时退回原页，下次重新请求这一页
				if(currentPage>1) currentPage--;
			}
			
			@Override
			public void onFinish(){
				// Both finishers run whichever pull started the request, so either spinner stops
				// on success and on failure alike.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}
	
	/**
	 * 加载下一页
	 * @return void
	 */
	public void loadMoreTask() {
		// Example: with totalPage 3, currentPage 3 shows the done toast and stops the footer;
		// currentPage 2 becomes 3 and page 3 is requested.
		if(currentPage>=totalPage){
			AbToastUtil.showToast(mActivity, "亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
			
		}else{
			currentPage++;
			request_works();
		}
	}

	protected String getLocalUserId() {
		// Reads the id saved under user_id in shared preferences, which needs mActivity to be set
		// first.
		return AbSharedUtil.getString(mActivity, "user_id");
	}
	
	
	
}
