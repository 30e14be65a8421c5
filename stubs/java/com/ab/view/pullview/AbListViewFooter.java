// Stand-in for AndBase's AbListViewFooter (AndBase is not served on Maven Central): the row
// below AbPullToRefreshView's list; "加载更多" when idle, a progress and "正在加载..." while loading.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewFooter extends LinearLayout {
	private final ProgressBar mProgressBar;
	private final TextView mTextView;

	public AbListViewFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(0, 10, 0, 10);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgressBar);
		mTextView = new TextView(context);
		mTextView.setPadding(10, 0, 0, 0);
		addView(mTextView);
		setLoading(false);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	void setLoading(boolean loading) {
		mProgressBar.setVisibility(loading ? VISIBLE : GONE);
		mTextView.setText(loading ? "正在加载..." : "加载更多");
	}
}
