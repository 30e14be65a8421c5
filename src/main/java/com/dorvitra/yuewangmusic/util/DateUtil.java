package com.dorvitra.yuewangmusic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class DateUtil {

	/**
	 * 把服务器时间"yyyy-MM-dd HH:mm:ss"转成描述：一分钟内"刚刚"，一小时内"N分钟前"，
	 * 今天按timePattern（如"HH:mm"），昨天"昨天 "+timePattern，更早为"yyyy-MM-dd"。
	 * 无法解析时原样返回。
	 */
	public static String formatDateStr2Desc(String dateStr, String timePattern) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateStr);
		} catch (ParseException e) {
			return dateStr;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		String time = new SimpleDateFormat(timePattern, Locale.CHINA).format(date);
		if (isSameDay(day, today)) {
			return time;
		}
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(day, today)) {
			return "昨天 " + time;
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
