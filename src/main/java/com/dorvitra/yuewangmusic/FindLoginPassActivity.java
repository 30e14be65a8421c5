/*
 * Resets the login password from a nickname, a mobile number, a verification code and the new
 * password typed twice. The get-code button checks only the mobile and posts it to request a code.
 * The OK button runs match, which reads every field into the String fields; only if all checks
 * pass does it post the mobile, the MD5 of the new password and the code to a URL ending in the
 * nickname. A "success" result shows a toast and closes the screen, "fail" shows the server's
 * reason, and any other result shows a generic server error.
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
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class FindLoginPassActivity extends BaseActivity implements
		View.OnClickListener {
	// 新密码 ， 昵称 ， 验证码
	private String password_new, password_renew, code, mobile, nick_name;
	private TextView tv_title;
	private TextView et_nick_name, et_mobile, et_code, tv_get_code,et_safe_new,et_safe_renew;
	private TextView tv_safe_ok, tv_safe_cancel;
	private AbTitleBar mAbTitleBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.act_find_login_pass);

		initTitle();// 初始化标题栏
		initView();// 初始化控件
		initListener();// 初始化监听事件

	}

	private void initTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.login_password_find);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}

	private void initView() {
		et_nick_name = (TextView) findViewById(R.id.et_nick_name);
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
			// Requesting a code needs only a non-empty mobile number.
			boolean mobileMatched = match_mobile();// 可以匹配获取验证码
			if (mobileMatched) {
				// 开始进行网络请求验证码
				request_code();

			}
			break;
		case R.id.saft_tv_cancel:
			finish();
			break;

		case R.id.saft_tv_ok:
			// The reset request is sent only when every check in match passes.
			boolean success = match();// 可以匹配成功
			if (success) {
				// 开始进行网络请求修改登陆密码
				request_edit_login_password();
			}
			break;
		}
	}

	/**
	 * 修改登录密码请求
	 */

	private void request_edit_login_password() {
		AbRequestParams params = new AbRequestParams();

		// The nickname becomes the last path segment of the URL rather than a form parameter, and
		// it is sent trimmed, as typed.
		String url = "http://203.0.113.10/Dorvitra/app/password/login/find/"
				+ nick_name;

		// 设置手机
		params.put("mobile", mobile);
		// 设置密码
		params.put("password", MD5.md5(password_new));
		// 设置验证码
		params.put("code", code);

		httpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(FindLoginPassActivity.this,error.getMessage());
			}

		
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String result = jsonObject.getString("result");
					if (result.equals("success")) {
						myToast("修改成功");
						finish();
					} else if (result.equals("fail")) {
						AbToastUtil.showToast(FindLoginPassActivity.this,
								jsonObject.getString("reason"));
					} else {
						AbToastUtil.showToast(FindLoginPassActivity.this,
								"服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 验证码请求
	 */

	private void request_code() {
		AbRequestParams params = new AbRequestParams();

		String url = "http://203.0.113.10/Dorvitra/app/users/getCode2/";
		// When called from onClick, match_mobile has already made mobile non-empty, so this check
		// passes on that path.
		if (!TextUtils.isEmpty(mobile)) {
			params.put("mobile", mobile);
		}
		httpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String result = jsonObject.getString("result");
					if (result.equals("success")) {
						// The code from the reply is stored in the code field, but match later
						// reads it again from et_code, so the typed code is what the reset request
						// sends.
						code = jsonObject.getString("code");

					} else if (result.equals("fail")) {
						AbToastUtil.showToast(FindLoginPassActivity.this,
								jsonObject.getString("reason"));
					} else {
						AbToastUtil.showToast(FindLoginPassActivity.this,
								"服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(FindLoginPassActivity.this,
						error.getMessage());
			}
		});
	}

	/**
	 * 匹配手机号
	 */
	private boolean match_mobile() {
		boolean flag = true;
		mobile = et_mobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			myToast("手机号不能为空");
			flag = false;
		}
		return flag;
	}

	/**
	 * 匹配所有的信息
	 */
	private boolean match() {
		// The checks run in order and only the first one that fails shows a toast: both passwords
		// present, the two equal, nickname, length, code, mobile. For example, "abc" typed twice
		// with every other field filled fails the length check and returns false.
		boolean flag = false;
		nick_name = et_nick_name.getText().toString().trim();
		mobile = et_mobile.getText().toString().trim();
		code = et_code.getText().toString().trim();
		password_new = et_safe_new.getText().toString().trim();
		password_renew = et_safe_renew.getText().toString().trim();

		if (TextUtils.isEmpty(password_renew)
				|| TextUtils.isEmpty(password_new)) {
			myToast("密码不能为空");
		} else if (!password_renew.equals(password_new)) {
			myToast("二次密码不匹配，请检查");
		} else if (TextUtils.isEmpty(nick_name)) {
			myToast("昵称不能为空");
		} else if (password_new.length() < 6 || password_new.length() > 20) {
			myToast("密码长度必须是6-20位数字");
		} else if (TextUtils.isEmpty(code)) {
			myToast("验证码不能为空");
		} else if (TextUtils.isEmpty(mobile)) {
			myToast("手机号不能为空");
		} else {
			flag = true;
		}
		return flag;
	}

}
