/*
 * Checks name-and-password login, social sign-in, registration and password reset against the
 * replacement server. Each test opens `LoginActivity` directly, types into its fields and follows
 * the screens it starts. Results are checked three ways: through the toasts, through the server's
 * JSON tables (users, captchas), and through the `user_id` and login flag that `AbSharedUtil`
 * stores on the device.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ab.util.AbSharedUtil;
import com.dorvitra.yuewangmusic.util.MD5;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * Log in with a name and password or a QQ/Weibo account, register, reset the login
 * password by SMS code.
 */
public class LoginTest extends AppTest {

	/**
	 * Scans the table in order and returns the first row whose value under the key matches as a
	 * string, or null if none matches. A row without the key makes `get` return null and the scan
	 * throw. The lock keeps the server's threads from changing the table during the scan.
	 */
	private JsonObject find(String table, String key, String value) {
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray(table)) {
				if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private String localUser() {
		// The id saved on the device for the logged-in user.
		return AbSharedUtil.getString(app, "user_id");
	}

	private LoginActivity openLogin() {
		return start(LoginActivity.class, new Intent(app, LoginActivity.class));
	}

	@Test
	public void logInWithNameAndPassword() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.userName, "乐友");
		type(login, R.id.userPwd, "654321");
		// A wrong password shows an error and leaves the screen open. The right one finishes with
		// `RESULT_OK`, saves the user id and sets `pre_isLogin`.
		login.findViewById(R.id.loginBtn).performClick();
		waitForToast("用户名或者密码错误");
		assertFalse(login.isFinishing());

		type(login, R.id.userPwd, "123456");
		login.findViewById(R.id.loginBtn).performClick();
		waitForToast("登录成功");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("ff63b3473ef04a0da3b3c968e9c816cf", localUser());
		assertTrue(AbSharedUtil.getBoolean(app, "pre_isLogin", false));
	}

	@Test
	public void signInWithRegisteredQqAccount() throws Exception {
		LoginActivity login = openLogin();
		// The account already exists, so login just finishes and nothing else starts. Its local id
		// is "qq_" plus the account number.
		login.findViewById(R.id.qq).performClick();
		waitFor(login::isFinishing);
		assertEquals("qq_10001", localUser());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void signInWithNewWeiboAccountRegistersIt() throws Exception {
		LoginActivity login = openLogin();
		// An unknown account finishes login and opens registration with the nickname filled in.
		// Confirming creates the user row and saves the same id locally.
		login.findViewById(R.id.sina_weibo).performClick();
		waitFor(login::isFinishing);
		Activity regist = startNext();
		assertEquals("微博乐友", ((TextView) regist.findViewById(R.id.et_nick_name)).getText().toString());
		regist.findViewById(R.id.saft_tv_ok).performClick();
		waitForToast("注册成功");
		assertTrue(regist.isFinishing());
		assertEquals("weibo_20001", localUser());
		assertEquals("微博乐友", find("users", "users_id", "weibo_20001").get("nick_name").getAsString());
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.regBtn).performClick();
		Activity regist = startNext();
		type(regist, R.id.et_nick_name, "新乐友");
		type(regist, R.id.et_mobile, "13900000009");
		regist.findViewById(R.id.tv_get_code).performClick();
		waitForToast("验证码已发送");
		// The test reads the code the server stored for this mobile number, because the SMS itself
		// never arrives.
		type(regist, R.id.et_code, find("captchas", "mobile", "13900000009").get("code").getAsString());
		type(regist, R.id.safe_et_new, "abcdef");
		type(regist, R.id.safe_et_renew, "abcdeg");
		regist.findViewById(R.id.saft_tv_ok).performClick();
		// Mismatched passwords are refused before anything is sent.
		waitForToast("二次密码不匹配，请检查");

		type(regist, R.id.safe_et_renew, "abcdef");
		regist.findViewById(R.id.saft_tv_ok).performClick();
		waitForToast("注册成功");
		JsonObject user = find("users", "mobile", "13900000009");
		// The server stores the MD5 of the plain password.
		assertEquals(MD5.md5("abcdef"), user.get("password").getAsString());
		assertEquals(user.get("users_id").getAsString(), localUser());
	}

	@Test
	public void resetLoginPasswordBySmsCode() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.tv_forget_password).performClick();
		Activity find = startNext();
		type(find, R.id.et_nick_name, "乐友");
		type(find, R.id.et_mobile, "13800000001");
		find.findViewById(R.id.tv_get_code).performClick();
		// The code request is asynchronous, so the test waits for the captcha row to appear.
		waitFor(() -> find("captchas", "mobile", "13800000001") != null);
		String code = find("captchas", "mobile", "13800000001").get("code").getAsString();
		type(find, R.id.safe_et_new, "newpass1");
		type(find, R.id.safe_et_renew, "newpass1");
		// Picks a code that always differs from the real one: "111111" if the real code is
		// "000000", else "000000".
		type(find, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		find.findViewById(R.id.saft_tv_ok).performClick();
		waitForToast("验证码错误");

		type(find, R.id.et_code, code);
		find.findViewById(R.id.saft_tv_ok).performClick();
		waitForToast("修改成功");
		assertTrue(find.isFinishing());

		// The login screen is still open under the reset screen, so the new password is tried
		// there.
		type(login, R.id.userName, "乐友");
		type(login, R.id.userPwd, "newpass1");
		login.findViewById(R.id.loginBtn).performClick();
		waitForToast("登录成功");
	}
}
