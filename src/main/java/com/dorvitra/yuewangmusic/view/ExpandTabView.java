/*
 * Lays out a row of equal-width text tabs, each with its own PopupWindow that drops below the
 * whole bar. At most one popup is open at a time. onPressBack closes whichever one is open and
 * returns whether it did, so a screen can call it from its back-key handler.
 */
package com.dorvitra.yuewangmusic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 筛选标签栏：每个标题一个标签，点击在栏下弹出对应的筛选视图，再点收起
 */
public class ExpandTabView extends LinearLayout {
	private ArrayList<PopupWindow> popups = new ArrayList<PopupWindow>();

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * 标签i弹出views.get(i)
	 */
	public void setValue(ArrayList<String> titles, ArrayList<View> views) {
		removeAllViews();
		// Both lists are rebuilt together so child i and popups.get(i) stay paired; views must
		// hold at least as many entries as titles.
		popups.clear();
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setBackgroundColor(Color.WHITE);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state is read before onPressBack closes everything: tapping the open tab
					// only closes it, while tapping another tab closes the open one and opens this
					// one.
					boolean open = popups.get(index).isShowing();
					onPressBack();
					if (!open) {
						v.setBackgroundColor(Color.LTGRAY);
						popups.get(index).showAsDropDown(ExpandTabView.this);
					}
				}
			});
			// Zero width with weight 1 splits the bar evenly between the tabs.
			addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			PopupWindow popup = new PopupWindow(views.get(i), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popups.add(popup);
		}
	}

	public void setTitle(String title, int index) {
		((TextView) getChildAt(index)).setText(title);
	}

	/**
	 * 收起弹出的视图，有弹出时返回true
	 */
	public boolean onPressBack() {
		boolean open = false;
		for (int i = 0; i < popups.size(); i++) {
			getChildAt(i).setBackgroundColor(Color.WHITE);
			if (popups.get(i).isShowing()) {
				popups.get(i).dismiss();
				open = true;
			}
		}
		return open;
	}
}
