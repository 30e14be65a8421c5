/*
 * Lets the user pick specialties from a list the server sends, then saves the choice to their
 * profile. onCreate reads the launch extras, adds a save button to the title bar and starts the
 * list request, whose callback fills the grid through UserSpecialtyAdapter. Pressing save takes
 * the adapter's selection, joins it into one string and posts it to the user edit endpoint. On
 * success the activity either opens NearByBandActivity or returns the string as the "spec" result
 * and finishes, depending on the "nearby" extra read at launch.
 */
package com.dorvitra.yuewangmusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.UserSpecialtyAdapter;
import com.dorvitra.yuewangmusic.base.BaseMessageActivity;
import com.dorvitra.yuewangmusic.bean.UserSpecialtyBean;
import com.dorvitra.yuewangmusic.fragment.FragmentNearBy;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSpecialtyActivity extends BaseMessageActivity implements
		View.OnClickListener {
	private AbTitleBar mAbTitleBar = null;
	private  MyGridView gridview;
	private String user_id;
	/**
	 * Rows parsed from the server, handed to every UserSpecialtyAdapter built in the list
	 * callback.
	 */
	private List<UserSpecialtyBean> specList = new ArrayList<UserSpecialtyBean>();
	UserSpecialtyAdapter adapter;
	private List<String> mySpecList;
	/**
	 * Filled by update_info and read later by the asynchronous success callback, which puts it
	 * into the result intent.
	 */
	String spec = "";
	private int from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_user_specialty);
		user_id = getIntent().getStringExtra("user_id");
		// Defaults to 0 when the extra is absent; compared with FragmentNearBy.SETTING_FROM_NEARBY
		// after a successful save to choose where to go.
		from = getIntent().getIntExtra("nearby", 0);
		initTitle();
		initView();
		initListener();
	}
	private void initTitle(){
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.my_specialty);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		View regView = mInflater.inflate(R.layout.layout_title_right, null);
		Button saveBtn = (Button) regView.findViewById(R.id.regBtn);
		saveBtn.setBackgroundResource(R.color.black);
		saveBtn.setText(R.string.save);
		saveBtn.setOnClickListener(this);
		mAbTitleBar.addRightView(regView);
	}
	private void initView(){
		gridview  = (MyGridView) findViewById(R.id.gridview);
		request_specialty();  
	}
	private  void initListener(){
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	 
            }
        });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regBtn:
			// The adapter is only created inside the list request's success callback, so a save
			// press before that does nothing.
			if(adapter == null) break; // the specialty list has not loaded
			mySpecList = adapter.getSpecList();
			// An empty selection never reaches the server; the user gets a toast asking for at
			// least one specialty.
			if(mySpecList.size() > 0){
				update_info();
			}else{
				myToast("请选择至少一个特长");
			}
			break;

		default:
			break;
		}
	}
	
	private void request_specialty(){
		AbLogUtil.d("specialty", "开始获取特长信息");
		AbRequestParams params = new AbRequestParams();
		String url = "http://203.0.113.10/music/app/specialty/view/";
		
		// The request is posted with no parameters.
		httpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				
				try {
					JSONObject jsonObject = new JSONObject(content);
					
					// getString throws JSONException when "result" is missing, which the catch
					// below only prints, so the grid stays empty.
					String result = jsonObject.getString("result");
					if(result.equals("success")){
						JSONArray resultObjectArray_spec_list = jsonObject.getJSONArray("specList");
						for(int i=0;i<resultObjectArray_spec_list.length();i++){
							JSONObject jo = resultObjectArray_spec_list.getJSONObject(i);
							// Each array element is re-serialised and mapped by Gson onto
							// UserSpecialtyBean, then appended to the shared specList.
							UserSpecialtyBean specBean = gson.fromJson(jo.toString(), UserSpecialtyBean.class);
							specList.add(specBean);
							adapter = new UserSpecialtyAdapter(UserSpecialtyActivity.this, specList);
							gridview.setAdapter(adapter);
						}
					}else{
						AbToastUtil.showToast(UserSpecialtyActivity.this, "服务器异常");
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			
			
			
			public void onStart() {


			}
			
			
			public void onFinish() {

			}
			
			
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(UserSpecialtyActivity.this,
						error.getMessage());
			}

		});
	}
	
	private void update_info() {
		AbRequestParams params = new AbRequestParams();

		String url = "http://203.0.113.10/music/app/users/edit/"
				+ getLocalUserId();

		// comma-separated list of the selected specialties
		spec = "";
		// The last element gets no trailing comma, so ["a","b","c"] becomes "a,b,c" and a single
		// entry has no comma at all.
		for(int i = 0;i <mySpecList.size();i++){
			if(i == (mySpecList.size() - 1)){
				spec += mySpecList.get(i);
			}else{
				spec += mySpecList.get(i) + ",";
			}
		}
		
		System.out.println("!!!"+spec+getLocalUserId());
		params.put("spec", spec);
	
		httpUtil.post(url, params, new AbStringHttpResponseListener() {

			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String result = jsonObject.getString("result");
					if(result.equals("success")){
						// opened from the nearby flow
						if(from == FragmentNearBy.SETTING_FROM_NEARBY){
							// In this branch no result is set and this activity does not call
							// finish itself.
							CommonUtil.gotoActivity(UserSpecialtyActivity.this, NearByBandActivity.class, true);
						}else{
							Intent intent = new Intent();
							intent.putExtra("spec", spec);
							
						// The caller receives RESULT_OK with the joined string under "spec", e.g.
						// "a,b,c".
						setResult(RESULT_OK, intent);
						finish();
					}	
					}else{
						AbToastUtil.showToast(UserSpecialtyActivity.this, "服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			public void onStart() {

			}

			public void onFinish() {

			}

			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(UserSpecialtyActivity.this,
						error.getMessage());
			}

		});
	}
}
