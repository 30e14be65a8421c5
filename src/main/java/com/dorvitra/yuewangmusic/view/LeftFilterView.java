/*
 * Shows a white ListView of plain text rows from a fixed array; a row tap reports that row's text
 * through the listener set later.
 */
package com.dorvitra.yuewangmusic.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 筛选列表：点击一项把它的文字交给OnSelectListener
 */
public class LeftFilterView extends ListView {

	public interface OnSelectListener {
		void getValue(String value, String showText);
	}

	private OnSelectListener mOnSelectListener;

	public LeftFilterView(Context context, final String[] items) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectListener != null) {
					// The same text goes out as both the value and the text to show; taps made
					// before a listener is set are ignored.
					mOnSelectListener.getValue(items[position], items[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
