/*
 * Registers an account in one of two modes, chosen by whether the user_id extra is present.
 * Without it, the user first requests an SMS code for a mobile number. The nickname, mobile, code
 * and MD5-hashed password are then checked and posted to reg/. With it, the phone and password
 * fields are hidden, and the extras plus the edited nickname go to reg_other/. Both modes share
 * request_reg, which on success saves the returned id and avatar, sets the push alias and closes
 * the screen.
 */
package com.dorvitra.yuewangmusic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册: with a nickname, a mobile, its SMS code and a password; or, when a QQ/Weibo account that
 * is not registered signs in (extras user_id, nick_name, sex, platform, avatar), with that
 * account. Success logs in as LoginActivity does.
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled from the inputs by match(), and mobile also by the get-code click; they hold the
	 * values read most recently.
	 */
	private String password_new, password_renew, code, mobile, nick_name;
	// 第三方平台的用户id, null for a plain registration
	private String user_id;
	private TextView et_nick_name, et_mobile, et_code, tv_get_code, et_safe_new, et_safe_renew;
	private TextView tv_safe_ok, tv_safe_cancel;
	private AbTitleBar mAbTitleBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the password-recovery layout; initView changes its heading and hides fields
		// according to the mode.
		setAbContentView(R.layout.act_find_login_pass);
		// Read before initView, which picks the mode from it.
		user_id = getIntent().getStringExtra("user_id");
		initTitle();
		initView();
		tv_safe_cancel.setOnClickListener(this);
		tv_safe_ok.setOnClickListener(this);
		tv_get_code.setOnClickListener(this);
	}

	private void initTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.reg);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_pass_title);
		et_nick_name = (TextView) findViewById(R.id.et_nick_name);
		et_mobile = (TextView) findViewById(R.id.et_mobile);
		et_code = (TextView) findViewById(R.id.et_code);
		et_safe_new = (TextView) findViewById(R.id.safe_et_new);
		tv_safe_ok = (TextView) findViewById(R.id.saft_tv_ok);
		et_safe_renew = (TextView) findViewById(R.id.safe_et_renew);
		tv_safe_cancel = (TextView) findViewById(R.id.saft_tv_cancel);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		if (user_id == null) {
			tv_title.setText("通过手机验证码注册");
		} else {
			// 第三方账号只需确认昵称
			tv_title.setText("完善资料");
			et_nick_name.setText(getIntent().getStringExtra("nick_name"));
			// Hides the mobile field, the code row through et_code's parent, and both password
			// boxes; the nickname stays editable and is prefilled from nick_name.
			for (View v : new View[] { et_mobile, (View) et_code.getParent(), et_safe_new, et_safe_renew }) {
				v.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			// Stored in the field so request_code sends the number checked here.
			mobile = et_mobile.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				myToast("手机号不能为空");
			} else {
				request_code();
			}
			break;
		case R.id.saft_tv_cancel:
			finish();
			break;
		case R.id.saft_tv_ok:
			AbRequestParams params = new AbRequestParams();
			// Third-party mode skips match(), so the nickname is sent even when it is empty.
			if (user_id != null) {
				params.put("user_id", user_id);
				params.put("nick_name", et_nick_name.getText().toString().trim());
				params.put("sex", getIntent().getStringExtra("sex"));
				params.put("platform", getIntent().getStringExtra("platform"));
				params.put("avatar", getIntent().getStringExtra("avatar"));
				request_reg("http://203.0.113.10/Dorvitra/app/users/reg_other/", params);
			} else if (match()) {
				params.put("nick_name", nick_name);
				params.put("mobile", mobile);
				// Only the MD5 hash of the password is sent; the confirmation copy is used only
				// for comparison.
				params.put("password", MD5.md5(password_new));
				params.put("code", code);
				request_reg("http://203.0.113.10/Dorvitra/app/users/reg/", params);
			}
			break;
		}
	}

	/**
	 * 注册请求, then log in with the new account.
	 */
	private void request_reg(String url, AbRequestParams params) {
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
						myToast("注册成功");
						// Called before the alias line, which reads getLocalUserId.
						saveLoginData(jsonObject.getString("users_id"), jsonObject.getString("avatar"));
						// Registers the user id as the push alias, with no tags.
						JPushInterface.setAliasAndTags(getApplicationContext(), getLocalUserId(), null, null);
						finish();
					} else if (result.equals("fail")) {
						// A fail result carries a reason that is shown as it is; any other result
						// gets a generic server-error toast.
						AbToastUtil.showToast(RegistActivity.this, jsonObject.getString("reason"));
					} else {
						AbToastUtil.showToast(RegistActivity.this, "服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(RegistActivity.this, error.getMessage());
			}
		});
	}

	/**
	 * 验证码请求
	 */
	private void request_code() {
		AbRequestParams params = new AbRequestParams();
		params.put("mobile", mobile);
		httpUtil.post("http://203.0.113.10/Dorvitra/app/users/getCode/", params,
				new AbStringHttpResponseListener() {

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
						// Only confirms that a code was sent; the user types the code, and it goes
						// with the registration request.
						myToast("验证码已发送");
					} else if (result.equals("fail")) {
						AbToastUtil.showToast(RegistActivity.this, jsonObject.getString("reason"));
					} else {
						AbToastUtil.showToast(RegistActivity.this, "服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(RegistActivity.this, error.getMessage());
			}
		});
	}

	/**
	 * 匹配所有的信息, in the order of FindLoginPassActivity's
	 */
	private boolean match() {
		boolean flag = false;
		nick_name = et_nick_name.getText().toString().trim();
		mobile = et_mobile.getText().toString().trim();
		code = et_code.getText().toString().trim();
		password_new = et_safe_new.getText().toString().trim();
		password_renew = et_safe_renew.getText().toString().trim();

		// The checks run in a fixed order and stop at the first failure, so each toast names one
		// problem. For example, matching 5-character passwords with an empty nickname report the
		// nickname, not the length.
		if (TextUtils.isEmpty(password_renew) || TextUtils.isEmpty(password_new)) {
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
