package com.dorvitra.yuewangmusic.util;

/**
 * JPush消息用到的工具
 */
public class ExampleUtil {

	/**
	 * null或只有空白时为true
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
