/*
 * Lets the user reset a payment password with a mobile number and a verification code. onClick
 * handles three buttons: the code button checks the mobile field and then posts it to request a
 * code; the confirm button runs match() and, only if every check passes, posts the mobile, the MD5
 * hash of the new password and the code; cancel closes the screen. The fields mobile, code and
 * both passwords are shared state. The validators fill them from the inputs, and the request
 * methods read them, so each request must run after its validator. Both server replies are JSON
 * whose "result" is "success" or "fail".
 */
package com.dorvitra.yuewangmusic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.AccountBean;
import com.dorvitra.yuewangmusic.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPayPassActivity extends BaseActivity implements
		View.OnClickListener {

	private AbTitleBar mAbTitleBar = null;
	private TextView et_mobile;
	private TextView et_code;
	private TextView et_safe_new;
	private TextView tv_safe_ok;
	private TextView et_safe_renew;
	private TextView tv_safe_cancel;
	private TextView tv_get_code;
	private AccountBean accountBean;
	private TextView tv_title;
	/**
	 * Captured, trimmed, from et_mobile by match_mobile() or match(); the request methods send
	 * whatever was captured last.
	 */
	private String mobile;
	/**
	 * Written both by a successful request_code() reply and by match() from et_code; match() runs
	 * right before the password request, so the typed value is the one sent.
	 */
	private String code;
	private String password_new;
	private String password_renew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.act_find_pass);
		initTitle();
		initView();
		// Listeners are attached after initView() because they go on the views it looks up;
		// reversing the order would call setOnClickListener on null.
		initListener();
	}

	private void initTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.pay_password_find);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}

	private void initView() {
		et_mobile = (TextView) findViewById(R.id.et_mobile);
		et_code = (TextView) findViewById(R.id.et_code);
		tv_title = (TextView) findViewById(R.id.tv_pass_title);
		et_safe_new = (TextView) findViewById(R.id.safe_et_new);
		tv_safe_ok = (TextView) findViewById(R.id.saft_tv_ok);
		et_safe_renew = (TextView) findViewById(R.id.safe_et_renew);
		tv_safe_cancel = (TextView) findViewById(R.id.saft_tv_cancel);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
	}

	private void initListener() {
		tv_safe_cancel.setOnClickListener(this);
		tv_safe_ok.setOnClickListener(this);
		tv_get_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_get_code:
			if(match_mobile()){
				request_code();
			}
			break;
		case R.id.saft_tv_cancel:
			this.finish();
			break;
		case R.id.saft_tv_ok:
			// match() must run first, since it also copies the four inputs into the fields the
			// request reads.
			if(match()){
				request_edit_pay_password();
			}
			break;
		}

	}

	
	/**
	 * 修改支付密码
	 */
	private void request_edit_pay_password() {

		AbRequestParams params = new AbRequestParams();

		// The local user id becomes the last path segment of the request URL.
		String user_id = this.getLocalUserId();
		final String url = "http://203.0.113.10/Dorvitra/app/password/pay/find/"
				+ user_id;
		params.put("mobile", mobile);
		// Only the MD5 hash of the trimmed new password is sent, never the typed text.
		params.put("password", MD5.md5(password_new));
		params.put("code", code);

		httpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				Gson gson = new Gson();
				try {
					JSONObject jsonObject = new JSONObject(content);
					String result = jsonObject.getString("result");
					// On "success" the screen closes; on "fail" the server's "reason" is shown;
					// any other result gets a generic error toast. A body that is not valid JSON,
					// or lacks "result", is only logged.
					if (result.equals("success")) {
						myToast("修改成功");
					    finish();
					} else if (result.equals("fail")) {
						AbToastUtil.showToast(FindPayPassActivity.this,
								jsonObject.getString("reason"));
					} else {
						AbToastUtil.showToast(FindPayPassActivity.this, "服务器异常");
					} 

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Network or HTTP failures show the throwable's message and leave the screen open.
				AbToastUtil.showToast(FindPayPassActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});

	}

	
	
	/**
	 * 获取验证码
	 */
	private void request_code() {

		AbRequestParams params = new AbRequestParams();

		final String url = "http://203.0.113.10/Dorvitra/app/users/getCode2/";

		// match_mobile() already rejects an empty mobile before this runs from onClick, so the
		// parameter is always present on that path.
		if (!TextUtils.isEmpty(mobile))
			params.put("mobile", mobile);
		httpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				Gson gson = new Gson();
				try {
					JSONObject jsonObject = new JSONObject(content);
					String result = jsonObject.getString("result");
					if (result.equals("success")) {
						// The returned code is stored, but match() replaces it with the et_code
						// text before the password request.
						code = jsonObject.getString("code");
					} else if (result.equals("fail")) {
						AbToastUtil.showToast(FindPayPassActivity.this,
								jsonObject.getString("reason"));
					} else {
						AbToastUtil.showToast(FindPayPassActivity.this, "服务器异常");
					} 

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(FindPayPassActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});

	}

	/**
	 * 获取验证码前验证手机号不为空
	 */
	private boolean match_mobile() {

		boolean ok = true;
		mobile = et_mobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			myToast("手机号不能为空");
			ok = false;
			return ok;
		}
		return ok;
	}
	
	
	/**
	 * Checks run in this order: either password empty, the two passwords differ, length not
	 * exactly 6, code empty, mobile empty. The first failing check shows its toast and returns
	 * false. For example, "12345" typed twice passes the equality check but fails on length 5.
	 */
	private boolean match() {

		boolean ok = true;
		
		mobile = et_mobile.getText().toString().trim();
		code = et_code.getText().toString().trim();
		password_new =et_safe_new.getText().toString().trim();
		password_renew =et_safe_renew.getText().toString().trim();
		
		if(TextUtils.isEmpty(password_renew) || TextUtils.isEmpty(password_new)){
			myToast("密码不能为空");
			ok = false;
			return ok;
		}
		
		if(!password_renew.equals(password_new)){
			myToast("二次密码不匹配，请检查");
			ok = false;
			return ok;
		}
		
		if(password_new.length() != 6){
			myToast("密码长度必须是6位数字");
			ok = false;
			return ok;
		}
		
		if(TextUtils.isEmpty(code)){
			myToast("验证码不能为空");
			ok = false;
			return ok;
		}
		
		if(TextUtils.isEmpty(mobile)){
			myToast("手机号不能为空");
			ok = false;
			return ok;
		}
		
		return ok;
	}

}
