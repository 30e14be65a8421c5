package com.dorvitra.yuewangmusic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ab.fragment.AbFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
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

/**
 * The works of one user, paged: the "热门作品" tab of a profile.
 */
public class FragmentWorks extends AbFragment {
	/**UI相关**/
	private Activity mActivity = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	/**数据相关**/
	public static List<UserWorksBean> mList = new ArrayList<UserWorksBean>();
	public static List<UserWorksBean> mNewList=new ArrayList<UserWorksBean>();
	/**分页相关**/
	public static int currentPage = 1;
	private int pageSize = 10;
	private int totalPage = 0;
	
	private UserWorksAdapter adapter;
	private AbHttpUtil httpUtil;
	private View ll_no_data;
	
	public static String user_id;
	
	public FragmentWorks(String user_id) {
		FragmentWorks.user_id=user_id;
	}
	
	//系统恢复时用无参构造，user_id 为静态，由页面新建的 FragmentWorks 设好
	public FragmentWorks() {
	}
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mActivity = this.getActivity();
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
				//初始化获取最新数据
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
		
		String url = "http://203.0.113.10/Dorvitra/app/works/"+user_id;
		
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
						if(currentPage==1){
							mList.clear();//列表为静态共享，第一页时先清空上一次加载的作品
						}
						mList.addAll(mNewList);
						mNewList.clear();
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
		if(currentPage>=totalPage){
			AbToastUtil.showToast(mActivity, "亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
			
		}else{
			currentPage++;
			request_works();
		}
	}
}
