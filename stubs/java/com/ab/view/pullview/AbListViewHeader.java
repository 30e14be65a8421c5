// Stand-in for AndBase's AbListViewHeader (AndBase is not served on Maven Central): the
// "refreshing" row that AbPullToRefreshView shows above its list while a refresh runs.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewHeader extends LinearLayout {
	private final ProgressBar mProgressBar;

	public AbListViewHeader(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(0, 10, 0, 10);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgressBar);
		TextView text = new TextView(context);
		text.setText("正在刷新...");
		text.setPadding(10, 0, 0, 0);
		addView(text);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}
}
