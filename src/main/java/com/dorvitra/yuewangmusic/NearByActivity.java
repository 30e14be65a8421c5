/*
 * Shows nearby users by joining two sources: Baidu radar, which gives user IDs and distances, and
 * the app server, which gives profile data for those IDs. onCreate uploads the user's own position
 * and starts a radar search. onGetNearbyInfoList joins the returned IDs and passes them to
 * request_nearby_info, which fills mList from the server reply and adds each user's radar
 * distance. Filter tabs, the name search and footer loading all change the shared fields
 * pageIndex, sex, radius and nick_name before searching again. The radar page in list must stay in
 * step with mList, because distances are matched by user ID.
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
import com.dorvitra.yuewangmusic.adapter.NearbyAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.bean.NearbyBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.DistanceUtil;
import com.dorvitra.yuewangmusic.view.NearByBandPopWindow;
import com.dorvitra.yuewangmusic.view.ExpandTabView;
import com.dorvitra.yuewangmusic.view.FilterDataSource;
import com.dorvitra.yuewangmusic.view.LeftFilterView;
import com.dorvitra.yuewangmusic.view.RightFilterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的乐友
 */
public class NearByActivity extends BaseActivity implements View.OnClickListener, RadarSearchListener,AbPullToRefreshView.OnFooterLoadListener {
	
	private EditText et_search;
	private ImageButton btn_filter;
	private TextView  tv_back,btn_search;
	private Dialog mLoading;
	
	public NearbyAdapter adapter;
	
	private LatLng pt = null;
	// 标题栏
	private AbTitleBar mAbTitleBar = null;
	/**
	 * Holds the last successful radar result, kept together with its infoList in list.
	 */
	RadarNearbyResult listResult = null;
	//结果列表
	ListView mResultListView = null;
	//搜索信息集合
	List<RadarNearbyInfo> list = new ArrayList<RadarNearbyInfo>();
	//搜索条件
	public String sex;
	/**
	 * Sent to the server only when non-empty; the search button sets it to "" when the box is
	 * empty.
	 */
	private String nick_name;
	public int pageIndex = 0;   //--页码
	/**
	 * Copied from each radar result; every radar error resets both of these fields to zero.
	 */
	private int curPage=0;
	private int totalPage=0; 
	public int radius = 100000; //--单位：米
	
	private String user_id="";
	/**
	 * Comma-joined IDs from the last radar page, placed at the end of the server URL.
	 */
	private String users_id="";
	
	/**
	 * Backs the list adapter, so a row position indexes this list directly.
	 */
	public List<NearbyBean> mList = new ArrayList<NearbyBean>();
	
	//----下拉菜单相关----//
	private ExpandTabView expandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private LeftFilterView sexView;
	private RightFilterView distanceView;
	MyApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		initView();
		initValue();
		initListener();
		// The listener and the user ID are set on the radar manager before the first upload and
		// search, so their callbacks reach this activity.
		user_id = getLocalUserId();
		RadarSearchManager.getInstance().addNearbyInfoListener(this);
		RadarSearchManager.getInstance().setUserID(user_id);
		app = MyApplication.getInstance();
		// Without a location fix pt stays null: uploadOnceClick then says so and searchNearby does
		// nothing.
		if (app.getMLoc() != null)
			pt= new LatLng(app.getMLoc().getLatitude(), app.getMLoc().getLongitude());
		// 默认调用一次上传我的位置方法
		uploadOnceClick();
		//默认调用一次搜索附近的人方法
		searchNearby();
	}

	private void initTitle() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("附近的乐友");
		View searchView = mInflater.inflate(R.layout.layout_title_search, null);
		et_search = (EditText) searchView.findViewById(R.id.et_search);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.addRightView(searchView);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}
	
	private void initView() {
		mResultListView = (ListView) findViewById(R.id.mListView);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		// 设置下拉刷新
		mAbPullToRefreshView.setPullRefreshEnable(false);
		// 设置上拉加载
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		
		btn_filter = (ImageButton) findViewById(R.id.btn_filter);
		btn_search = (TextView) findViewById(R.id.tv_search);
		tv_back = (TextView) findViewById(R.id.tv_back);
		et_search  = (EditText) findViewById(R.id.et_search);
		
		 ViewGroup.LayoutParams layoutParams = et_search.getLayoutParams();
		 // Takes three quarters of the screen width minus 10dp. For example, on a 1080px screen
		 // with 10dp = 30px: (1080-30)*3/4 = 787px.
		 layoutParams.width = (CommonUtil.getScreenWidth(this)-CommonUtil.dip2px(this, 10))*3/4;
		
		  
		
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		sexView = new LeftFilterView(this,FilterDataSource.createSexFilterItems());
		distanceView = new RightFilterView(this,FilterDataSource.createDistanceFilterItems());
	}
	
	private void initValue() {
		// The insertion order fixes each view's tab index: sex is 0 and distance is 1, matching
		// the setTitle calls below.
		mViewArray.add(sexView);
		mViewArray.add(distanceView);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("性别");
		mTextArray.add("距离");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("性别", 0);
		expandTabView.setTitle("距离", 1);
	}
	
	private void initListener() {
		
		btn_filter.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					Bundle bundle = new Bundle();
					// Passes the server's users_id for the tapped row to the profile screen.
					bundle.putString("user_id", mList.get(position).getUsers_id());
					CommonUtil.gotoActivityWithData(NearByActivity.this, UserInfoActivity.class, bundle, false);
			}
		});
		
		
		
		sexView.setOnSelectListener(new LeftFilterView.OnSelectListener() {

			@Override
			public void getValue(String value, String showText) {
					onRefresh(sexView,showText);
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
	 * Each known option resets paging, clears mList and starts a new radar search. Sex is applied
	 * later by the server request, and radius by the radar search. Unknown text only closes the
	 * tab and refreshes the list.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		getPosition(view);
		
		if(showText.equals("只看女生")){
			pageIndex = 0;
			sex = "女";
			mList.clear();
			searchNearby();
		} else if(showText.equals("只看男生")){
			pageIndex = 0;
			sex = "男";
			mList.clear();
			searchNearby();
		} else if(showText.equals("全城")){
			pageIndex = 0;
			radius = 100000;
			mList.clear();
			searchNearby();
		} else if(showText.equals("附近5km")){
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
			// Both branches query the server again with users_id from the last radar page. The
			// name filter therefore only narrows users already found, and no new radar search
			// runs.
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
		}
	}

	// 上传我的位置
	public void uploadOnceClick() {

			// With no location there is nothing to upload, so the user gets a toast instead.
			if (pt == null) {
				Toast.makeText(this, "未获取到位置", Toast.LENGTH_LONG).show();
				return;
			}
		
			RadarUploadInfo info = new RadarUploadInfo();
			info.comments = "测试";
			info.pt = pt;
			RadarSearchManager.getInstance().uploadInfoRequest(info);
	}

	//搜索附近的人
	public void searchNearby() {
			if (pt == null) {
				return;
			}
			System.out.println("!!!!!" + pageIndex);
			searchRequest(pageIndex);
	}
	

	/**
	 * 单次检索请求
	 */
	private void searchRequest(int index) {

		// Asks for 10 users per page within radius metres of pt, sorted from far to near. The page
		// number sent is the pageIndex field.
		RadarNearbySearchOption option = new RadarNearbySearchOption()
				.centerPt(pt).pageNum(pageIndex).pageCapacity(10).radius(radius)
				.sortType(RadarNearbySearchSortType.distance_from_far_to_near);
		RadarSearchManager.getInstance().nearbyInfoRequest(option);
	}

	@Override
	public void onGetClearInfoState(RadarSearchError error) {
	}
	
	//主要是获取用户ID
	@Override
	public void onGetNearbyInfoList(RadarNearbyResult result,
			RadarSearchError error) {
		if (error == RadarSearchError.RADAR_NO_ERROR) {
			// Replaces the previous page, so distance matching only sees users from this page.
			list = result.infoList;
			listResult = result;
			curPage = result.pageIndex;
			totalPage = result.pageNum;
			users_id = "";
			// Joins IDs with commas and puts no comma after the last one. For example, IDs a, b, c
			// give "a,b,c", and an empty page gives "".
			for(int i = 0;i < list.size();i++){
				System.out.println("~~~~~~~~~~~~~~"+list.get(i).userID);
				if(i == list.size()-1){
					users_id +=list.get(i).userID;
				}else{
					users_id += list.get(i).userID;
					users_id += ",";
				}
			}
			
			System.out.println("~~~~~~~~~~~~~~"+users_id);
			request_nearby_info();
		} else {
			// With totalPage at 0, onFooterLoad's test pageIndex < -1 fails, so the footer reports
			// that everything is loaded.
			curPage = 0;
			totalPage = 0;
			Toast.makeText(this, "附近还没有人哦，请稍候重试", Toast.LENGTH_LONG).show();
		}
	}
	
	
	// 跟服务器进行交互,取得基本信息
		public void request_nearby_info() {
			AbLogUtil.d("nearby","开始请求附近的人的相关信息"+users_id);
			if (HttpUtils_2.checkNetWork(NearByActivity.this)) {
				AbRequestParams params = new AbRequestParams();
				String url = "http://203.0.113.10/Dorvitra/app/nearby/view/" + users_id;
				// Sex and nickname go out as POST parameters only when set; empty values are left
				// out entirely.
				if(!TextUtils.isEmpty(sex)){
					params.put("sex", sex);
				}
				if(!TextUtils.isEmpty(nick_name)){
					params.put("nick_name", nick_name);
				}
				
				httpUtil.post(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						AbLogUtil.i(NearByActivity.this, content);
						Gson gson = new Gson();
						try {
							JSONObject jsonObject = new JSONObject(content);
							String result = jsonObject.getString("result");

							// Any other result value adds nothing, but the loading dialog is still
							// closed in onFinish.
							if (result.equals("success")) {
								JSONArray resultObjectArray_nearby_list = jsonObject.getJSONArray("nearbyList");

								for (int i = 0; i < resultObjectArray_nearby_list.length(); i++) {
									JSONObject jo = resultObjectArray_nearby_list.getJSONObject(i);
									NearbyBean userBean = gson.fromJson(jo.toString(), NearbyBean.class);
									// Each entry takes its distance from the radar entry of the same user.
									for (RadarNearbyInfo info : list) {
										if (info.userID.equals(userBean.getUsers_id())) {
											// If several radar entries share the ID, the last one
											// wins; users with no match keep whatever distance the
											// bean already has.
											userBean.setDistance(DistanceUtil.distanceFormat(info.distance));
										}
									}
									
									mList.add(userBean);
								}
								
								// The first page creates a fresh adapter over mList. Later pages
								// have only appended to mList and just need a redraw.
								if (pageIndex == 0) {
									adapter = new NearbyAdapter(NearByActivity.this,mList);
									mResultListView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								
								
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(NearByActivity.this,
								error.getMessage());
					}

					@Override
					public void onFinish() {
						// Closes both refresh indicators and the dialog opened in onStart,
						// whatever the outcome of the request.
						mAbPullToRefreshView.onHeaderRefreshFinish();
						mAbPullToRefreshView.onFooterLoadFinish();
						mLoading.dismiss();
					}

					@Override
					public void onStart() {
						mLoading = RefreshDialog.createLoadingDialog(NearByActivity.this);
						mLoading.show();
					}
				});
			}
		}
	
	@Override
	public void onGetUploadState(RadarSearchError error) {
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before the shared manager is destroyed, so no radar callback
		// reaches this finishing activity.
		RadarSearchManager.getInstance().removeNearbyInfoListener(this);
		// 退出app时记得销毁位置云检索管理类
		RadarSearchManager.getInstance().destroy();
		super.onDestroy();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Pages are numbered from zero, so the last page is totalPage-1. With totalPage 3, loads
		// move pageIndex from 0 to 1 to 2, and then a toast appears instead.
		if(pageIndex< totalPage-1){
			pageIndex++;
			searchNearby();
		}else{
			myToast("亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}
}
