/*
 * Subclasses AbSlidingTabView with only the constructor layouts use, so layouts can name it from
 * this package.
 */
package com.dorvitra.yuewangmusic.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ab.view.sliding.AbSlidingTabView;

/**
 * 页面里用的滑动标签（标签栏加ViewPager），即AbSlidingTabView
 */
public class MyAbSlidingTabView extends AbSlidingTabView {

	public MyAbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
