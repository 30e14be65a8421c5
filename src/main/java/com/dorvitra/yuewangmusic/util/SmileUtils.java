/*
 * Returns a Spannable copy of the given text with no spans added, for views that expect a
 * Spannable.
 */
package com.dorvitra.yuewangmusic.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 表情文字。没有表情图片，文字原样显示
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text);
	}
}
