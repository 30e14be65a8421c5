// Sign-in stand-in for ShareSDK's PlatformDb: the account a Platform has signed in with.
package cn.sharesdk.framework;

/**
 * Keeps no token, unlike ShareSDK's PlatformDb, which also stores one.
 */
public class PlatformDb {
	String userId;
	String userName;
	String userGender;
	String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/** "m" or "f". */
	public String getUserGender() {
		return userGender;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
