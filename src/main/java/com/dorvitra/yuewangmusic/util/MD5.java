/*
 * Turns a string into its MD5 digest as 32 hex characters, wrapping any failure in a
 * RuntimeException.
 */
package com.dorvitra.yuewangmusic.util;

import java.security.MessageDigest;

/**
 * 密码加密
 */
public class MD5 {

	/**
	 * UTF-8字符串的MD5，32位小写十六进制
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask makes the signed byte 0 to 255, so -1 prints as ff rather than
				// ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
