/*
 * Shows nearby users the local user may like by joining a radar location search with a server
 * lookup. On create it uploads the device location once and asks the radar manager for one page of
 * nearby users. onGetNearbyInfoList joins their IDs into a comma list, and request_nearby_info
 * posts that list with the sex, instrument, nickname and own-user filters. Server entries get the
 * radar distance and are appended to mList, which the adapter shows. Filter choices reset
 * pageIndex and mList before searching again, and a footer pull moves to the next radar page while
 * pages remain.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyInfo;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarNearbySearchOption;
import com.baidu.mapapi.radar.RadarNearbySearchSortType;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.radar.RadarUploadInfo;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.NearbyLikeAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.bean.NearbyBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.DistanceUtil;
import com.dorvitra.yuewangmusic.view.ExpandTabView;
import com.dorvitra.yuewangmusic.view.FilterDataSource;
import com.dorvitra.yuewangmusic.view.LeftFilterView;
import com.dorvitra.yuewangmusic.view.NearByBandPopWindow;
import com.dorvitra.yuewangmusic.view.RightFilterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：附近可能喜欢的人
 *
 */
public class NearByLikeActivity extends BaseActivity implements View.OnClickListener,RadarSearchListener,
		AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Current location; while it is null, uploadOnceClick only shows a toast and searchNearby
	 * sends nothing.
	 */
	private LatLng pt = null;
	private AbTitleBar mAbTitleBar = null;
	private ImageButton btn_filter;
	private TextView btn_search;
	private TextView tv_back;
	private EditText et_search;
	private ExpandTabView expandTabView;
	private LeftFilterView sexView;
	private RightFilterView distanceView;
	public NearbyLikeAdapter adapter;
	private Dialog mLoading;
	
	RadarNearbyResult listResult = null;
	ListView mResultListView = null;
	/**
	 * pageIndex is the radar page to request next, counted from 0; curPage and totalPage are
	 * copied from the last successful radar result, and totalPage drops to 0 after a failed
	 * search, so onFooterLoad then reports the end.
	 */
	public int pageIndex = 0;
	private int curPage = 0;
	private int totalPage = 0;
	private int pageSize = 10;
	/**
	 * Search radius in metres: 100000 for "全城", 5000 and 10000 for the two nearby choices.
	 */
	public int radius = 100000;
	private String user_id = "";
	/**
	 * Comma-joined radar user IDs of the latest page, appended to the server URL path.
	 */
	private String users_id = "";
	public String sex;
	private String instrument;
	private String nick_name;
	
	/**
	 * mList accumulates every shown entry and backs the adapter; newList holds only the latest
	 * server reply before it is appended.
	 */
	public List<NearbyBean> mList = new ArrayList<NearbyBean>();
	private List<NearbyBean> newList = new ArrayList<NearbyBean>();
	
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Radar entries of the latest page, kept so server results can be matched back to their
	 * distance by user ID.
	 */
	List<RadarNearbyInfo> list = new ArrayList<RadarNearbyInfo>();
	
	MyApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_like);
		// 初始化布局以及监听器
		initView();
		// Must follow initView, because it puts the filter views created there into the tab array.
		initValue();
		initListener();
		// 获取userId
		user_id = getLocalUserId();
		// 初始化监听器
		RadarSearchManager.getInstance().addNearbyInfoListener(this);
		// The listener and user ID are set before the upload and search below, so their callbacks
		// reach this activity.
		RadarSearchManager.getInstance().setUserID(user_id);
		app = MyApplication.getInstance();
		// 获取地理位置
		if (app.getMLoc() != null)
			pt = new LatLng(app.getMLoc().getLatitude(), app.getMLoc().getLongitude());
		uploadOnceClick();
		searchNearby();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle(){
		mAbTitleBar  = this.getTitleBar();
		mAbTitleBar.setTitleText("可能喜欢的人");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}
	
	
	private void initView(){
		mResultListView = (ListView) findViewById(R.id.mListView);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		// Only the footer load-more gesture is used; pull-down refresh stays off.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		
		btn_filter = (ImageButton) findViewById(R.id.btn_filter);
		btn_search = (TextView) findViewById(R.id.tv_search);
		tv_back = (TextView) findViewById(R.id.tv_back);
		et_search = (EditText) findViewById(R.id.et_search);
		ViewGroup.LayoutParams layoutParams = et_search.getLayoutParams();
		// Integer arithmetic truncates: with a 1080 px screen and 10 dp = 30 px, (1080 - 30) * 3 /
		// 4 = 3150 / 4 = 787 px.
		layoutParams.width = (CommonUtil.getScreenWidth(this) - CommonUtil.dip2px(this, 10)) * 3/4;
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		sexView = new LeftFilterView(this, FilterDataSource.createSexFilterItems());
		distanceView = new RightFilterView(this, FilterDataSource.createDistanceFilterItems());
	}
	private void initValue(){
		mViewArray.add(sexView);
		mViewArray.add(distanceView);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("性别");
		mTextArray.add("距离");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("性别", 0);
		expandTabView.setTitle("距离", 1);
	}
	private void initListener(){
		btn_filter.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
		        // The position indexes mList directly, so the adapter must show mList in the same
		        // order.
		        bundle.putString("user_id",mList.get(position).getUsers_id());
		        CommonUtil.gotoActivityWithData(NearByLikeActivity.this, UserInfoActivity.class, bundle, false);
			}
		});
		
		sexView.setOnSelectListener(new LeftFilterView.OnSelectListener() {

			@Override
			public void getValue(String value, String showText) {
				onRefresh(sexView, showText);
			}
		});
		distanceView.setOnSelectListener(new RightFilterView.OnSelectListener() {

			@Override
			public void getValue(String value, String showText) {
				onRefresh(distanceView, showText);
			}
		});
		
	}
	
	/**
	 * Chooses by the filter's display text: a sex choice keeps the current radius, a distance
	 * choice keeps the current sex, and "不限" empties sex so the server request leaves it out. Text
	 * matching no case changes nothing but still notifies the adapter.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		getPosition(view);
		if(showText.equals("只看女生")){
			pageIndex = 0;
			sex = "女";
			// Clearing before the new search keeps pages found under the old filter from mixing
			// with the new results.
			mList.clear();
			searchNearby();				
		}else if(showText.equals("只看男生")){
			pageIndex = 0;
			sex = "男";
			mList.clear();
			searchNearby();	
		}else if(showText.equals("全城")){
			pageIndex = 0;
			radius = 100000;
			mList.clear();
			searchNearby();
						
		}else if(showText.equals("附近5km")){
			pageIndex = 0;
			radius = 5000;
			mList.clear();
			searchNearby();
									
		}else if(showText.equals("附近10km")){
			pageIndex = 0;
			radius = 10000;
			mList.clear();
			searchNearby();
							
		}else if(showText.equals("不限")){
			pageIndex = 0;
			sex = "";
			mList.clear();
			searchNearby();
		}
		if (adapter != null) adapter.notifyDataSetChanged();
	}
	
	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_search:
			// Both branches clear mList and post again with the current users_id, so only users
			// from the last radar page are searched by name; an empty box sends no nick_name
			// because empty values are skipped.
			if(!TextUtils.isEmpty(et_search.getText())){
					mList.clear();
					nick_name = et_search.getText().toString();
					request_nearby_info();
			}else{
				mList.clear();
				nick_name = "";
				request_nearby_info();
			}
			if (adapter != null) adapter.notifyDataSetChanged();
			break;
		case R.id.btn_filter: 
			NearByBandPopWindow filterPopWindow = new NearByBandPopWindow(this);
			filterPopWindow.showPopupWindow(btn_filter);
			break;
		default:
			break;
		}
	}
	// 上传一次地址数据
	public void uploadOnceClick() {
		if (pt == null) {
			Toast.makeText(this, "未获取到位置", Toast.LENGTH_LONG).show();
        }else{
	        RadarUploadInfo info = new RadarUploadInfo();
	        info.comments = "测试";
	        info.pt = pt;
	        RadarSearchManager.getInstance().uploadInfoRequest(info);
        }
	}
	
	public void searchNearby() {	
		if (pt != null) {
            System.out.println("!!!!!"+pageIndex);
            searchRequest(pageIndex);
        }
    }
	
	private void searchRequest(int index){
        // Results come sorted from far to near, and the page number is read from the pageIndex
        // field.
        RadarNearbySearchOption option = new RadarNearbySearchOption()
        		.centerPt(pt).pageNum(pageIndex).pageCapacity(pageSize)
        		.radius(radius).sortType(RadarNearbySearchSortType.distance_from_far_to_near);
        RadarSearchManager.getInstance().nearbyInfoRequest(option);
    }

	/**
	 * 清除我的位置信息的查询状态回调函数
	 * 
	 * @param error
	 *            错误号
	 */
	@Override
	public void onGetClearInfoState(RadarSearchError error) {
		
	}
	
	/**
	 * 周边信息查询结果的回调函数
	 * 
	 * @param result
	 *            信息查询结果
	 * @param error
	 *            错误号
	 */
	@Override
	public void onGetNearbyInfoList(RadarNearbyResult result, RadarSearchError error) {
		// On success the paging state is copied from the result; otherwise paging resets to 0 and
		// the server step is skipped.
		if (error == RadarSearchError.RADAR_NO_ERROR) {
            list = result.infoList;
            listResult = result;
            curPage = result.pageIndex;
            totalPage = result.pageNum;
            users_id = "";
            // Joins IDs with no trailing comma: entries a, b, c give "a,b,c"; an empty page gives
            // "".
            for(int i=0 ; i<list.size() ; i++){
            	System.out.println("~~~~~~~~~~~~~~"+list.get(i).userID);
            	if(i == list.size()-1){
            		users_id += list.get(i).userID;
            	}else{
            		users_id += list.get(i).userID+",";
            	}
            }
            // Each radar page leads to exactly one server post, so the server step always follows
            // the radar callback.
            request_nearby_info();
        }else {
            curPage = 0;
            totalPage = 0;
            Toast.makeText(this, "查询失败,请稍候重试", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * 获取附近可能喜欢的人
	 */
	public void request_nearby_info(){
		AbLogUtil.d("nearby", "开始请求附近的人的相关信息"+users_id+":"+instrument);
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			String url = "http://203.0.113.10/Dorvitra/app/nearby/like/"+ users_id;
			if(!TextUtils.isEmpty(sex)){
				params.put("sex",sex);
			}
			if(!TextUtils.isEmpty(instrument)){
				params.put("instrument",instrument);
			}
			if(!TextUtils.isEmpty(nick_name)){
				params.put("nick_name",nick_name);
			}
			if(!TextUtils.isEmpty(user_id)){
				params.put("user_id",user_id);
			}	
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(NearByLikeActivity.this, content);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Any other result value leaves mList and the paging unchanged.
						if (jsonObject.getString("result").equals("success")) {
							newList.clear();
							JSONArray resultObjectArray_nearby_list = jsonObject.getJSONArray("nearbyList");
							for (int i = 0; i < resultObjectArray_nearby_list.length(); i++) {
								JSONObject jo = resultObjectArray_nearby_list.getJSONObject(i);
								NearbyBean userBean = gson.fromJson(jo.toString(),
										NearbyBean.class);
								// Scans every radar entry for each server entry; an entry with no
								// matching user ID keeps whatever distance its JSON held.
								for (RadarNearbyInfo info : list) {
									if (info.userID.equals(userBean.getUsers_id())) {
										userBean.setDistance(DistanceUtil.distanceFormat(info.distance));
									}
								}
								newList.add(userBean);
							}			
							
								mList.addAll(newList);
								if (adapter != null) adapter.notifyDataSetChanged();
							
							// Fills short pages: if fewer than pageSize (10) entries came back and
							// radar pages remain, the next page is fetched instead of being shown.
							// For example, page 0 of 3 with 4 entries sets pageIndex to 1 and
							// searches again, and that reply is appended to the same mList.
							if ((newList.size() < pageSize) && pageIndex < totalPage - 1) {
								pageIndex++;
								searchNearby();
							} else {
								// The adapter is built only on this final step, so before the
								// first one the notify calls above do nothing; each rebuild sets a
								// fresh adapter over the same mList.
								adapter = new NearbyLikeAdapter(
										NearByLikeActivity.this, mList);
								mResultListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// 失败，调用
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(NearByLikeActivity.this, error.getMessage());
				}

				// 开始执行前
				@Override
				public void onStart() {
					// 显示进度框
					mLoading = RefreshDialog.createLoadingDialog(NearByLikeActivity.this);
					mLoading.show();
				}

				// 完成后调用，失败，成功
				@Override
				public void onFinish() {
					mAbPullToRefreshView.onHeaderRefreshFinish();	
					mAbPullToRefreshView.onFooterLoadFinish();	
					// 移除进度框
					mLoading.dismiss();
				}

			});
		}

	}
		
	/**
	 * 上传搜索条件信息
	 */
	public void request_upload_search() {
		if (HttpUtils_2.checkNetWork(this)) {
			AbRequestParams params = new AbRequestParams();
			// Sends the instrument filter under the key "find"; a successful reply changes nothing
			// here.
			String url = "http://203.0.113.10/Dorvitra/app/nearby/find/upload/" + user_id;
			if (!TextUtils.isEmpty(instrument)) {
				params.put("find", instrument);
			}
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(NearByLikeActivity.this, content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getString("result").equals("success")) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 失败，调用
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(NearByLikeActivity.this, error.getMessage());
				}

				// 开始执行前
				@Override
				public void onStart() {
				}

				// 完成后调用，失败，成功
				@Override
				public void onFinish() {

				}

			});
		}
	}
	
	/**
	 * 上传我的位置信息的回调函数
	 * 
	 * @param error
	 *            错误号
	 */
	@Override
	public void onGetUploadState(RadarSearchError error) {
	}
	
	
	@Override
	protected void onDestroy() {
		// 移除监听器
		RadarSearchManager.getInstance().removeNearbyInfoListener(this);
		// 释放资源
		RadarSearchManager.getInstance().destroy();
		super.onDestroy();
	}
	
	// 上拉加载更多
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Pages count from 0, so the last is totalPage - 1: with totalPage 3 and pageIndex 2 this
		// shows the end toast and closes the footer.
		if (pageIndex < totalPage - 1) {
			pageIndex++;
			searchNearby();
		} else {
			myToast("亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}

}
