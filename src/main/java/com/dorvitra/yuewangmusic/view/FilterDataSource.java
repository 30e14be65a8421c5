/*
 * Supplies the fixed option labels for the sex and distance filters; each call returns a new
 * array.
 */
package com.dorvitra.yuewangmusic.view;

/**
 * 附近的人筛选项
 */
public class FilterDataSource {

	public static String[] createSexFilterItems() {
		return new String[] { "不限", "只看男生", "只看女生" };
	}

	public static String[] createDistanceFilterItems() {
		return new String[] { "全城", "附近5km", "附近10km" };
	}
}
