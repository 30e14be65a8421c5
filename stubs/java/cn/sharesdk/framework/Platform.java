// Sign-in stand-in for ShareSDK's Platform (ShareSDK is not served on Maven Central): no remote
// sign-in; showUser signs in with the platform's fixed local account.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String mName;
	private final String mId, mUserName, mGender, mIcon;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;

	/** The platform's local account: id, name, gender ("m"/"f") and icon URL. */
	protected Platform(String name, String id, String userName, String gender, String icon) {
		mName = name;
		mId = id;
		mUserName = userName;
		mGender = gender;
		mIcon = icon;
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** The stand-in has no client app to hand sign-in to, so the setting changes nothing. */
	public void SSOSetting(boolean disable) {
	}

	/** Signs in with the local account and reports it to the listener on the main thread. */
	public void showUser(String account) {
		// The account argument is ignored and the fixed local account is always reported. onError
		// and onCancel are never called, whereas ShareSDK can report failure or cancel.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mDb.userId = mId;
				mDb.userName = mUserName;
				mDb.userGender = mGender;
				mDb.userIcon = mIcon;
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", mDb.userId);
				res.put("nickname", mDb.userName);
				res.put("gender", mDb.userGender);
				res.put("icon", mDb.userIcon);
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	/** True while signed in. */
	public boolean isValid() {
		return mDb.userId != null;
	}

	public void removeAccount() {
		mDb.userId = null;
		mDb.userName = null;
		mDb.userGender = null;
		mDb.userIcon = null;
	}
}
