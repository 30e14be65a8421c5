/*
 * Edits the user's signature, following the same flow as the nickname screen. The field is
 * prefilled from the "sign" extra, saved from the title-bar button and posted to the user edit
 * endpoint. On success the new text goes back to the caller as the "sign" result extra.
 */
package com.dorvitra.yuewangmusic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.dorvitra.yuewangmusic.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * titlbar控件
	 */
	private AbTitleBar mAbTitleBar = null;
	/**
	 * Holds the text captured when Save is tapped. The success handler returns this exact value to
	 * the caller.
	 */
	private String sign;
	private EditText et_sign;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_user_sign);
		initTitle();
		initView();
		initListener();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.my_sign);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);		
		//TitleBar右侧RegBtn控件初始化
		View regView = mInflater.inflate(R.layout.layout_title_right, null);
		// This button has the id regBtn, which onClick matches to start the save.
		Button saveBtn = (Button) regView.findViewById(R.id.regBtn);
		saveBtn.setBackgroundResource(R.color.black);
		saveBtn.setText(R.string.save);
		saveBtn.setOnClickListener(this);	
		mAbTitleBar.addRightView(regView);
	}
	private void initView(){
		et_sign=(EditText)findViewById(R.id.et_sign);
		et_sign.setText(getIntent().getStringExtra("sign"));
	}
	private void initListener(){
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.regBtn:
				sign=et_sign.getText().toString();
				// Only an empty field is rejected. Whitespace-only text passes TextUtils.isEmpty
				// and is posted as the signature.
				if(!TextUtils.isEmpty(sign)){
					update_info();
				}else{
					myToast("请输入签名");
				}
				
				break;
		}
		
	}
	private void update_info(){
		AbRequestParams params = new AbRequestParams();
		

		String url="http://203.0.113.1/Dorvitra/app/users/edit/"+getLocalUserId();
		// Only the sign field is posted. The user is chosen by the local user id at the end of the
		// URL.
		params.put("sign", sign);
		httpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getString("result").equals("success")) {
								Intent intent = new Intent();
								intent.putExtra("sign", sign);
								// RESULT_OK with the new signature lets the caller show it without
								// fetching again. finish then closes this screen.
								setResult(RESULT_OK, intent);
								finish();
							} else {// 如果服务器返回的数据不是success，就会执行这里
								AbToastUtil.showToast(UserSignActivity.this, "服务器异常");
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
					public void onFailure(int statusCode, String content, Throwable error) {
						// On failure only a toast is shown and the screen stays open, so the user
						// can tap Save again.
						AbToastUtil.showToast(UserSignActivity.this, error.getMessage());

					}
				});
	
	}
}
