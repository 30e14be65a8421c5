// Stand-in for AndBase's AbViewUtil (AndBase is not served on Maven Central).
package com.ab.util;

import android.view.View;
import android.view.ViewGroup;

public class AbViewUtil {

	/** Sets the view's margins in pixels, when its parent gives it margins. */
	public static void setMargin(View view, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
			view.setLayoutParams(lp);
		}
	}
}
