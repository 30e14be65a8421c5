/*
 * Lets the logged-in user choose preference ("love") entries. On create it fetches the available
 * entries and shows them in a grid through UserLoveAdapter. The title-bar save button posts the
 * selected entries as one comma-joined string to the user edit endpoint. After a successful save
 * it either opens NearByLikeActivity, when launched from the nearby screen, or returns the string
 * to the caller with RESULT_OK.
 */
package com.dorvitra.yuewangmusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.UserLoveAdapter;
import com.dorvitra.yuewangmusic.base.BaseMessageActivity;
import com.dorvitra.yuewangmusic.bean.UserLoveBean;
import com.dorvitra.yuewangmusic.fragment.FragmentNearBy;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoveActivity extends BaseMessageActivity implements View.OnClickListener{
	
	private AbTitleBar mAbTitleBar = null;
	private MyGridView gridview;
	/**
	 * Taken from the "nearby" int extra, defaulting to 0, and compared with
	 * FragmentNearBy.SETTING_FROM_NEARBY after saving.
	 */
	private int from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_user_love);
		from=getIntent().getIntExtra("nearby", 0);
		initTitle();
		initView();
		initListener();
	}
	
	private void initTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.my_love);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		// The save button comes from the shared title-right layout; its id regBtn is what onClick
		// dispatches on.
		View regView = mInflater.inflate(R.layout.layout_title_right, null);
		Button saveBtn = (Button)regView.findViewById(R.id.regBtn);
		saveBtn.setBackgroundResource(R.color.black);
		saveBtn.setText(R.string.save);
		saveBtn.setOnClickListener(this);		
		mAbTitleBar.addRightView(regView);
	}

	/**
	 * gridview must be found before request_love, because the response sets the adapter on it.
	 */
	private void initView() {
		gridview=(MyGridView)findViewById(R.id.gridview);
		request_love();
	}
	
	private void initListener() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	/**
	 * Snapshot of the selection taken at click time and read by update_info.
	 */
	List<String> myLoveList;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regBtn://保存
			// adapter stays null until the first entry arrives, so saving does nothing before the
			// list loads or when the server returns an empty list.
			if(adapter==null) break;//喜好列表还没有取到
			myLoveList=adapter.getLoveList();
			if(myLoveList.size()>0){
				update_info();
			}else{
				myToast("请选择至少一个喜好");
			}
			
			break;

		default:
			break;
		}
	}
	private List<UserLoveBean> loveList=new ArrayList<>();
	UserLoveAdapter adapter;
	
	private void request_love(){
		AbRequestParams params=new AbRequestParams();
		String url="http://203.0.113.10/Dorvitra/app/love/view/";
		httpUtil.post(url, params,new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson=new Gson();	
				try {
					JSONObject jsonObject=new JSONObject(content);
					if(jsonObject.getString("result").equals("success")){
						UserLoveBean loveBean;
						JSONArray resultObjectArray_love_list=jsonObject.getJSONArray("loveList");
						// A new adapter over the growing loveList is set on each pass, so after
						// the loop the grid shows every entry.
						for(int i=0;i<resultObjectArray_love_list.length();i++){
							JSONObject jo=resultObjectArray_love_list.getJSONObject(i);
							loveBean=gson.fromJson(jo.toString(), UserLoveBean.class);
							loveList.add(loveBean);
							adapter=new UserLoveAdapter(UserLoveActivity.this, loveList);
							gridview.setAdapter(adapter);
						}
					}else{
						AbToastUtil.showToast(UserLoveActivity.this, "服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(UserLoveActivity.this, error.getMessage());
				
			}
		});
	}
	/**
	 * Joins the selection with commas and no trailing comma, for example ["a","b","c"] becomes
	 * "a,b,c", then posts it for the local user.
	 */
	private void update_info(){
		AbRequestParams params=new AbRequestParams();
		String url="http://203.0.113.10/Dorvitra/app/users/edit/"+getLocalUserId();
		// Reset first so repeated saves do not append to the previous string.
		love="";
		for(int i=0;i<myLoveList.size();i++){
			if(i==myLoveList.size()-1){
				love+=myLoveList.get(i);
			}else{
				love+=myLoveList.get(i)+",";
			}
			
		}
		System.out.println("!!!"+love+getLocalUserId());
		params.put("love",love);
		httpUtil.post(url, params,new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject=new JSONObject(content);
					if(jsonObject.getString("result").equals("success")){
						// Coming from the nearby screen moves on to NearByLikeActivity; any other
						// caller gets the saved string back and this screen closes.
						if(from==FragmentNearBy.SETTING_FROM_NEARBY){
							CommonUtil.gotoActivity(UserLoveActivity.this,NearByLikeActivity.class, true);
						}else{							
							Intent intent=new Intent();
							intent.putExtra("love", love);
							setResult(RESULT_OK, intent);
							finish();
						}
					}else{
						AbToastUtil.showToast(UserLoveActivity.this, "服务器异常");
					}
				} catch (JSONException e) {				
					e.printStackTrace();
				}
			}		
			@Override
			public void onStart() {
				
			}		
			@Override
			public void onFinish() {
			
			}		
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(UserLoveActivity.this, error.getMessage());
			}
		});
	}
	/**
	 * Holds the last string sent, so the asynchronous success handler can return exactly what was
	 * saved.
	 */
	String love="";
}
