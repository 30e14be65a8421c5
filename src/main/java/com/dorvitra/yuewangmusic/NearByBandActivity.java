/*
 * Finds nearby musicians in two stages. First, the map radar service returns user IDs and
 * distances around the stored location. Then those IDs are joined into a comma list and posted to
 * the app server with sex, instrument and nickname filters to fetch the rows shown in the list.
 * onCreate registers the activity as radar listener, uploads the position and asks for page 0.
 * Each radar result calls request_nearby_info, whose answer may chain to the next radar page until
 * a page yields pageSize rows or pages run out. Filter tabs, search and footer load reset or
 * advance the shared state (pageIndex, sex, radius, instrument, nick_name, mList) before calling
 * back into this chain.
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
import com.dorvitra.yuewangmusic.adapter.NearbyBandAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.bean.NearbyBean;
import com.dorvitra.yuewangmusic.bean.UserSpecialtyBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.net.HttpUtils_2;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.DistanceUtil;
import com.dorvitra.yuewangmusic.view.ExpandTabView;
import com.dorvitra.yuewangmusic.view.FilterDataSource;
import com.dorvitra.yuewangmusic.view.LeftFilterView;
import com.dorvitra.yuewangmusic.view.MiddleFilterView;
import com.dorvitra.yuewangmusic.view.NearByBandPopWindow;
import com.dorvitra.yuewangmusic.view.RightFilterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, radar and footer-load listener, so the radar callbacks below run on this
 * instance once onCreate registers it.
 */
public class NearByBandActivity extends BaseActivity implements View.OnClickListener,RadarSearchListener, AbPullToRefreshView.OnFooterLoadListener{
	private TextView tv_back,btn_search;
	private EditText et_search;
	private ImageButton btn_filter;
	private Dialog mLoading;
	MyApplication app;
	/**
	 * Centre of every radar search and upload; stays null when the application has no location,
	 * and then searching sends nothing and uploading only shows a toast.
	 */
	private LatLng pt = null;
	private AbTitleBar mAbTitleBar = null;
	RadarNearbyResult listResult = null;
	/**
	 * Latest radar page; request_nearby_info reads it to copy each user's distance onto the
	 * matching server row.
	 */
	List<RadarNearbyInfo> list = new ArrayList<RadarNearbyInfo>();

	ListView mResultListView = null;
	/**
	 * Used both as radar page capacity and as the row count below which request_nearby_info
	 * fetches another radar page.
	 */
	private int pageSize=30;//加载多少条数据
	/**
	 * Radar page requested next; reset to 0 by the sex and distance filters and advanced by footer
	 * load or by a short server batch.
	 */
	public int pageIndex=0;//从第零页开始加载
	private int curPage=0;//设置当前是第几页
	/**
	 * Page count from the last radar result, set to 0 on a radar error so that footer load then
	 * reports the end.
	 */
	private int totalPage=0;//设置一共多少页

	/**
	 * In metres; the distance filter sets 5000 or 10000 and sets it back to 100000 for the
	 * whole-city choice.
	 */
	public int radius=100000;//查询附近的半径，默认为一百公里
	public String sex;
	private String user_id="";
	private String[] spec;
	private String nick_name;
	private String instrument;
	/**
	 * Comma-joined radar user IDs of the current page, appended to the server path and rebuilt on
	 * each successful radar result.
	 */
	private String users_id="";

	/**
	 * Rows the adapter shows; request_nearby_info appends to it and every filter or search clears
	 * it before asking again.
	 */
	public List<NearbyBean> mList = new ArrayList<NearbyBean>();
	/**
	 * Rows parsed from one server answer, cleared at the start of each successful parse.
	 */
	private List<NearbyBean> newList = new ArrayList<NearbyBean>();
	private List<UserSpecialtyBean> specList=new ArrayList<UserSpecialtyBean>();
	public NearbyBandAdapter adapter ;

	private ExpandTabView expandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private LeftFilterView sexView;
	private MiddleFilterView distanceView;
	/**
	 * Created only after the specialty list loads, so it is null until then and stays null when
	 * that request fails.
	 */
	private RightFilterView instrumentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs first because it finds the views later callbacks use and starts the
		// specialty request; the listener and user ID are set before the upload and first search
		// so the result reaches onGetNearbyInfoList.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_band);
		initView();
		
		user_id=getLocalUserId();
		RadarSearchManager.getInstance().addNearbyInfoListener(this);//注册周边雷达监听者
		RadarSearchManager.getInstance().setUserID(user_id);
		
		app = MyApplication.getInstance();
		if (app.getMLoc() != null)
			pt = new LatLng(app.getMLoc().getLatitude(), app.getMLoc().getLongitude());
		// Both calls depend on pt; with no stored location the search sends nothing and the list
		// stays empty.
		uploadOnceClick();
		searchNearby();
	}

	private void initTitle(){
		//获取标题栏
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("找人组乐队");
		
		mInflater.inflate(R.layout.layout_title_right, null);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}

	private void initView(){
		mResultListView = (ListView) this.findViewById(R.id.mListView);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		// Only footer loading is on; pulling down does not refresh, while onFooterLoad fetches
		// further radar pages.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		btn_filter = (ImageButton) findViewById(R.id.btn_filter);
		btn_search = (TextView) findViewById(R.id.tv_search);
		tv_back=(TextView) findViewById(R.id.tv_back);
		et_search = (EditText) findViewById(R.id.et_search);
		ViewGroup.LayoutParams layoutParams = et_search.getLayoutParams();
		// Three quarters of the screen width less 10dp: a 1080px screen at density 3 gives (1080 -
		// 30) * 3 / 4 = 787px after integer division.
		layoutParams.width = (CommonUtil.getScreenWidth(this)-CommonUtil.dip2px(this, 10))*3 / 4;

		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);

		sexView = new LeftFilterView(this,FilterDataSource.createSexFilterItems());
		distanceView = new MiddleFilterView(this,FilterDataSource.createDistanceFilterItems());
		// 乐器筛选视图在特长信息返回后创建
		request_specialty();
	}
	/**
	 * Adds the three filter views and their titles in the same order, so tab 0 is sex, 1 distance
	 * and 2 instrument; called only from the specialty success path, after instrumentView exists.
	 */
	private void initValue() {
		mViewArray.add(sexView);
		mViewArray.add(distanceView);
		mViewArray.add(instrumentView);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("性别");
		mTextArray.add("距离");
		mTextArray.add("乐器筛选");

		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("性别", 0);
		expandTabView.setTitle("距离", 1);
		expandTabView.setTitle("乐器筛选", 2);
	}
	private void initListener() {
		btn_filter.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The user ID is read from mList at the clicked position, so mList must hold the
				// same rows, in the same order, as the adapter shows.
				Bundle b = new Bundle();
				b.putString("user_id", mList.get(position).getUsers_id());
				CommonUtil.gotoActivityWithData(NearByBandActivity.this,UserInfoActivity.class, b, false);
			}
		});

		sexView.setOnSelectListener(new LeftFilterView.OnSelectListener() {
			@Override
			public void getValue(String value, String showText) {
				onRefresh(sexView, showText);
			}
		});

		distanceView.setOnSelectListener(new MiddleFilterView.OnSelectListener() {
			@Override
			public void getValue(String value, String showText) {
				onRefresh(distanceView, showText);
			}
		});
		if (instrumentView != null)
		instrumentView.setOnSelectListener(new RightFilterView.OnSelectListener() {
			@Override
			public void getValue(String value, String showText) {
				onSpecialtyRefresh(instrumentView, showText);
			}
		});
	}

	/**
	 * Closes the open tab, then asks the server again for the current radar IDs only, with no new
	 * radar search and no page reset. "全部" clears the instrument filter and uploads nothing; any
	 * other label becomes the instrument and is also uploaded as the user's search.
	 */
	private void onSpecialtyRefresh(View view, String showText) {
		expandTabView.onPressBack();
		if(showText.equals("全部")){
			mList.clear();
			instrument="";
			request_nearby_info();
		}else{
			mList.clear();
			instrument=showText;
			request_nearby_info();
			request_upload_search();
		}
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	/**
	 * Branches on the shown label text. Sex and distance choices reset to page 0 and rerun the
	 * radar search, since radius changes which users come back. Instrument choices only refilter
	 * the current radar IDs on the server and record the choice. A label matching no branch
	 * changes nothing but the adapter notice.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		getPosition(view);
		if ( showText.equals("只看女生")) {
			pageIndex=0;
			sex="女";
			mList.clear();
			searchNearby();
		}else if(showText.equals("只看男生")){
			pageIndex=0;
			sex="男";
			mList.clear();
			searchNearby();
		}else if(showText.equals("全城")){
			pageIndex=0;
			radius=100000;
			mList.clear();
			searchNearby();
		}else if(showText.equals("附近5km")){
			pageIndex=0;
			radius=5000;
			mList.clear();
			searchNearby();
		}else if(showText.equals("附近10km")){
			pageIndex=0;
			radius=10000;
			mList.clear();
			searchNearby();
		}else if(showText.equals("不限")){
			pageIndex=0;
			sex="";
			mList.clear();
			searchNearby();
		}else if(showText.equals("吉他")){
			mList.clear();
			instrument="吉他";
			request_nearby_info();
			request_upload_search();
		}else if(showText.equals("贝斯")){
			mList.clear();
			instrument="贝斯";
			request_nearby_info();
			request_upload_search();
		}else if(showText.equals("主唱")){
			mList.clear();
			instrument="主唱";
			request_nearby_info();
			request_upload_search();
		}else if(showText.equals("架子鼓")){
			mList.clear();
			instrument="架子鼓";
			request_nearby_info();
			request_upload_search();
		}else if(showText.equals("键盘")){
			mList.clear();
			instrument="键盘";
			request_nearby_info();
			request_upload_search();
		}else if(showText.equals("所有")){
			mList.clear();
			instrument="";
			request_nearby_info();
		}
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	/**
	 * Compares by identity and returns the tab index, or -1 when the view is not registered, for
	 * example before initValue has run.
	 */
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
			this.finish();
			break;
		case R.id.tv_search://搜索
			// An empty box clears nick_name so the server call drops the nickname parameter;
			// either way only the current radar IDs are queried again.
			if(!TextUtils.isEmpty(et_search.getText())){
				mList.clear();
				nick_name=et_search.getText().toString();
				request_nearby_info();
			}else{
				mList.clear();
				nick_name="";
				request_nearby_info();
			}
			if (adapter != null) adapter.notifyDataSetChanged();
			break;
		case R.id.btn_filter://筛选
			NearByBandPopWindow filterPopWindow = new NearByBandPopWindow(this);
			filterPopWindow.showPopupWindow(btn_filter);
			break;
		}
	}
	/**
	 * 上传地理位置示例
	 * 
	 * */
	public void uploadOnceClick() {
		// Without a location there is nothing to upload, so the user is told and the radar call is
		// skipped.
		if (pt == null) {
			Toast.makeText(this, "未获取到位置", Toast.LENGTH_LONG).show();
			return;
		}
		RadarUploadInfo info = new RadarUploadInfo();
		info.comments = "测试";
		info.pt = pt;
		RadarSearchManager.getInstance().uploadInfoRequest(info);
	}
	/**
	 * 查询附近成员
	 * 
	 * */
	public void searchNearby() {
		if (pt != null) {
			System.out.println("!!!!!"+pageIndex);
			searchRequest(pageIndex);
		} 
	}
	/**
	 * 发起周边雷达检索
	 */
	private void searchRequest(int pageindex) {
		// The page number comes from the field pageIndex; results are sorted from farthest to
		// nearest, with at most pageSize users per page within radius metres.
		RadarNearbySearchOption option = new RadarNearbySearchOption().centerPt(pt).pageNum(pageIndex).pageCapacity(pageSize).
				radius(radius).sortType(RadarNearbySearchSortType.distance_from_far_to_near);
		RadarSearchManager.getInstance().nearbyInfoRequest(option);
	}
	@Override
	public void onGetClearInfoState(RadarSearchError arg0) {
	}
	@Override
	public void onGetNearbyInfoList(RadarNearbyResult result, RadarSearchError error) {//查询周边数据返回结果
		if (error == RadarSearchError.RADAR_NO_ERROR) {
			list=result.infoList;
			listResult=result;
			// Only the page count drives paging; onFooterLoad and the short-batch check compare
			// pageIndex against it.
			curPage=result.pageIndex;
			totalPage=result.pageNum;
			users_id="";
			// Joins IDs with commas and no trailing comma: users a, b and c give "a,b,c"; an empty
			// page leaves users_id empty, so the server path ends at its slash.
			for(int i=0;i<list.size();i++){
				System.out.println("~~~~~~~~~~~~~~"+list.get(i).userID);
				if(i==list.size()-1){
					users_id+=list.get(i).userID;
				}else{
					users_id+=list.get(i).userID+",";
				}
			}
			request_nearby_info();
		} else {
			// On error the page counters drop to 0 so onFooterLoad stops asking for more.
			curPage = 0;
			totalPage = 0;
			Toast.makeText(this, "查询失败,请稍候重试", Toast.LENGTH_LONG).show();
		}
	}
	public void request_nearby_info(){
		AbLogUtil.d("nearby", "开始请求附近的人的相关信息"+users_id+":"+instrument);
		// Sends only when the network check passes; otherwise nothing is requested and mList keeps
		// what the caller left, which after a clear is empty.
		if(HttpUtils_2.checkNetWork(NearByBandActivity.this)){
			AbRequestParams params = new AbRequestParams();
			String url="http://203.0.113.10/Dorvitra/app/nearby/view/"+users_id;
			// Blank filters are left out of the request rather than sent empty.
			if(!TextUtils.isEmpty(sex)){
				params.put("sex", sex);
			}
			if(!TextUtils.isEmpty(instrument)){
				params.put("instrument", instrument);
			}
			if(!TextUtils.isEmpty(nick_name)){
				params.put("nick_name", nick_name);
			}
			httpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(NearByBandActivity.this, content);
					Gson gson=new Gson();
					try {
						JSONObject jsonObject=new JSONObject(content);
						String result=jsonObject.getString("result");
						// Any result other than "success" leaves mList and the adapter untouched;
						// a body that does not parse as this JSON shape is only logged.
						if(result.equals("success")){
							newList.clear();
							JSONArray resultObjectArray_nearby_list=jsonObject.getJSONArray("nearbyList");
							for(int i=0;i<resultObjectArray_nearby_list.length();i++){
								JSONObject jo=resultObjectArray_nearby_list.getJSONObject(i);
								NearbyBean userBean=gson.fromJson(jo.toString(), NearbyBean.class);
								// Each row's distance is taken from the radar result of the same user.
								for (RadarNearbyInfo info : list) {
									if (info.userID.equals(userBean.getUsers_id())) {
										userBean.setDistance(DistanceUtil.distanceFormat(info.distance));
									}
								}
								newList.add(userBean);
							}
							// mList only ever grows here; every caller clears it before a fresh
							// query so that rows from earlier filters are not kept. The adapter
							// shown is told of the rows at once.
							mList.addAll(newList);
							if (adapter != null) adapter.notifyDataSetChanged();
							// A short batch means filtering left fewer than pageSize (30) rows. If
							// radar pages remain, the next page is fetched and appended before a
							// new adapter is set. With totalPage 3 and pageIndex 0 the search moves
							// on to page 1.
							if(newList.size()<pageSize){
								if(pageIndex<totalPage-1){
									pageIndex++;
									searchNearby();
								}else{
									adapter = new NearbyBandAdapter(NearByBandActivity.this, mList);
									mResultListView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}
							}else{
								adapter = new NearbyBandAdapter(NearByBandActivity.this, mList);
								mResultListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, String content,Throwable error) {
					AbToastUtil.showToast(NearByBandActivity.this, error.getMessage());
				}
				@Override
				public void onFinish() {
					// Runs after success or failure, ending any footer load and closing the dialog
					// opened in onStart.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					mLoading.dismiss();
				}
				@Override
				public void onStart() {
					// A new dialog is made per request and kept in mLoading for onFinish to
					// dismiss.
					mLoading = RefreshDialog.createLoadingDialog(NearByBandActivity.this);
					mLoading.show();
				}
			});
		}
	}
	/**
	 * 上传搜索条件
	 * */
	public void request_upload_search(){
		// Posts the chosen instrument as "find" under the user's own ID; the reply is parsed but
		// neither outcome changes this screen, and a failure only shows a toast.
		if(HttpUtils_2.checkNetWork(NearByBandActivity.this)){
			AbRequestParams params = new AbRequestParams();
			String url="http://203.0.113.10/Dorvitra/app/nearby/find/upload/"+user_id;
			if(!TextUtils.isEmpty(instrument)){
				params.put("find", instrument);
			}
			httpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {
					
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					AbLogUtil.i(NearByBandActivity.this, content);
					try {
						JSONObject jsonObject=new JSONObject(content);
						String result=jsonObject.getString("result");
						if(result.equals("success")){
							
						}else{
					
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(NearByBandActivity.this, error.getMessage());
				}
				@Override
				public void onFinish() {
		
				}
			});
		}
	}
	@Override
	public void onGetUploadState(RadarSearchError error) {
			if(error==RadarSearchError.RADAR_NO_ERROR){
			}
	}

	@Override
	protected void onDestroy() {
		// The listener is removed first, detaching this activity from the shared manager before
		// destroy is called on it.
		RadarSearchManager.getInstance().removeNearbyInfoListener(this);
		RadarSearchManager.getInstance().destroy();
		super.onDestroy();
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Pages count from 0, so with totalPage 3 the footer moves to pages 1 and 2 and then
		// reports the end; after a radar error totalPage is 0 and the end is reported at once.
		if(pageIndex<totalPage-1){
			pageIndex++;
			searchNearby();
		}else{
			myToast("亲，已经加载完了");
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}
	/**
	 * Runs once, from initView. On success it builds the instrument labels with "全部" first: four
	 * specialties give an array of five, with the labels at 1 to 4.
	 */
	private void request_specialty(){
		AbLogUtil.d("specialty", "开始获取特长信息");
		AbRequestParams params = new AbRequestParams();
		String url="http://203.0.113.10/Dorvitra/app/specialty/view/";
		httpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson=new Gson();
				try {
					JSONObject jsonObject=new JSONObject(content);
					String result=jsonObject.getString("result");
					if(result.equals("success")){
						JSONArray resultObjectArray_spec_list=jsonObject.getJSONArray("specList");
						for(int i=0;i<resultObjectArray_spec_list.length();i++){
							JSONObject jo=resultObjectArray_spec_list.getJSONObject(i);
							UserSpecialtyBean specBean=gson.fromJson(jo.toString(), UserSpecialtyBean.class);
							specList.add(specBean);
						}
						spec=new String[specList.size()+1];
						spec[0]="全部";
						for(int i=0;i<specList.size();i++){
							spec[i+1]=specList.get(i).getLabel_name();
						}
						// The tabs are filled only here, so a failed or non-success reply leaves
						// the expand tab view without values.
						instrumentView = new RightFilterView(NearByBandActivity.this,spec);
						initValue();
					}else{
						AbToastUtil.showToast(NearByBandActivity.this, "服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(NearByBandActivity.this, error.getMessage());
			}
			@Override
			public void onFinish() {
				// Click, row and filter listeners are attached once the specialty request ends,
				// whatever its answer; the instrument filter only when its list has loaded.
				initListener();
			}
		});
	}
}
