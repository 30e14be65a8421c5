package com.dorvitra.yuewangmusic.util;

/**
 * 距离显示
 */
public class DistanceUtil {

	/**
	 * 米数转显示文字：1000米以下如"350m"，以上保留一位小数如"1.5km"
	 */
	public static String distanceFormat(int distance) {
		if (distance < 1000) {
			return distance + "m";
		}
		return Math.round(distance / 100.0) / 10.0 + "km";
	}
}
