/*
 * Builds full image addresses from the relative paths the server returns by putting BASE_URL in
 * front; parseAvatar holds the rule.
 */
package com.dorvitra.yuewangmusic.util;

import android.text.TextUtils;

/**
 * 图片地址
 */
public class MyUtil {

	private static final String BASE_URL = "http://203.0.113.10/Dorvitra/";

	/**
	 * 服务器返回的相对路径加上服务器地址；已是http地址（第三方头像）或为空时原样返回
	 */
	public static String parseAvatar(String path) {
		if (TextUtils.isEmpty(path) || path.startsWith("http")) {
			return path;
		}
		return BASE_URL + path;
	}
}
