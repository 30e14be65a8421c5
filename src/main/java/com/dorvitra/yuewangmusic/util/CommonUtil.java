package com.dorvitra.yuewangmusic.util;

import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 常用工具：页面跳转、屏幕尺寸、UUID
 */
public class CommonUtil {

	/**
	 * dp转px，例如密度为3时10dp为30px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 32位的随机编号（不带"-"）
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static void gotoActivity(Activity activity, Class<?> cls, boolean finish) {
		gotoActivityWithDataForResult(activity, cls, null, -1, finish);
	}

	public static void gotoActivityForResult(Activity activity, Class<?> cls, int requestCode, boolean finish) {
		gotoActivityWithDataForResult(activity, cls, null, requestCode, finish);
	}

	public static void gotoActivityWithData(Activity activity, Class<?> cls, Bundle bundle, boolean finish) {
		gotoActivityWithDataForResult(activity, cls, bundle, -1, finish);
	}

	/**
	 * 跳转页面，bundle里的数据作为intent的extras传递；requestCode小于0时不要求返回结果；finish为true时关闭当前页面
	 */
	public static void gotoActivityWithDataForResult(Activity activity, Class<?> cls, Bundle bundle,
			int requestCode, boolean finish) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (requestCode < 0) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
		if (finish) {
			activity.finish();
		}
	}
}
