// Stand-in for AndBase's AbLogUtil (AndBase is not served on Maven Central): writes to Logcat.
package com.ab.util;

import android.content.Context;
import android.util.Log;

public class AbLogUtil {

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void i(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	/** Tags the message with the caller's class name. */
	public static void i(Context context, String message) {
		i(context.getClass().getSimpleName(), message);
	}
}
