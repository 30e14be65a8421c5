/*
 * Same list as LeftFilterView; its nested listener interface only extends LeftFilterView's and
 * adds nothing.
 */
package com.dorvitra.yuewangmusic.view;

import android.content.Context;

/**
 * 筛选列表，同LeftFilterView
 */
public class RightFilterView extends LeftFilterView {

	public interface OnSelectListener extends LeftFilterView.OnSelectListener {
	}

	public RightFilterView(Context context, String[] items) {
		super(context, items);
	}
}
