/*
 * Gives every screen that extends it the shared HTTP helper, the application object and helpers
 * around the login and pay-password flags stored in shared preferences; isLoginAndToLogin and
 * isPayed answer the check and open the matching screen when it fails.
 */
package com.dorvitra.yuewangmusic.base;

import android.app.Activity;
import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.dorvitra.yuewangmusic.LoginActivity;
import com.dorvitra.yuewangmusic.PayPasswordSetActivity;
import com.dorvitra.yuewangmusic.constant.Constant;
import com.dorvitra.yuewangmusic.util.CommonUtil;

/**
 * Base of the app's screens: the shared request helper and the login state kept in the
 * preferences.
 */
public class BaseActivity extends AbActivity {
	/**
	 * Set in onCreate, so subclasses can use httpUtil, app and mAc only after calling
	 * super.onCreate.
	 */
	public AbHttpUtil httpUtil;
	/** Set by the screens that have a pull-to-refresh list. */
	public AbPullToRefreshView mAbPullToRefreshView;
	public MyApplication app;
	public Activity mAc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtil = AbHttpUtil.getInstance(this);
		app = MyApplication.getInstance();
		mAc = this;
	}

	public void myToast(String text) {
		AbToastUtil.showToast(this, text);
	}

	public String getLocalUserId() {
		return AbSharedUtil.getString(this, Constant.PRE_USER_ID);
	}

	public boolean isLogin() {
		// Without a stored flag the user counts as logged out.
		return AbSharedUtil.getBoolean(this, Constant.PRE_LOGIN_STATE, false);
	}

	/**
	 * True when logged in; otherwise opens the login screen and answers false.
	 */
	public boolean isLoginAndToLogin() {
		if (isLogin()) {
			return true;
		}
		CommonUtil.gotoActivity(this, LoginActivity.class, false);
		return false;
	}

	/**
	 * True when a pay password is set; otherwise, when toSet is true, opens the screen that sets
	 * one, and answers false.
	 */
	public boolean isPayed(boolean toSet) {
		// The flag defaults to false, so a device that never stored it counts as having no pay
		// password.
		if (AbSharedUtil.getBoolean(this, Constant.PRE_PAYED, false)) {
			return true;
		}
		if (toSet) {
			CommonUtil.gotoActivity(this, PayPasswordSetActivity.class, false);
		}
		return false;
	}

	/** The screen width in px. */
	public int getWidth() {
		return CommonUtil.getScreenWidth(this);
	}

	public void saveLoginData(String userId, String avatar) {
		// Writes the login flag with the user id and avatar; isLogin and getLocalUserId read them
		// back.
		AbSharedUtil.putBoolean(this, Constant.PRE_LOGIN_STATE, true);
		AbSharedUtil.putString(this, Constant.PRE_USER_ID, userId);
		AbSharedUtil.putString(this, Constant.PRE_USER_AVATAR, avatar);
	}
}
