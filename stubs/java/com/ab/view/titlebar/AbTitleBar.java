// Stand-in for AndBase's AbTitleBar (AndBase is not served on Maven Central): a back logo that
// finishes the activity, a white title and a slot for views on the right.
package com.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbTitleBar extends LinearLayout {
	private final ImageView mLogoView;
	private final TextView mTitleTextView;
	private final LinearLayout mRightLayout;

	public AbTitleBar(final Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics()));
		mLogoView = new ImageView(context);
		mLogoView.setVisibility(GONE);
		mLogoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		addView(mLogoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTitleTextView = new TextView(context);
		mTitleTextView.setTextColor(0xffffffff);
		mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleTextView.setSingleLine(true);
		addView(mTitleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mRightLayout = new LinearLayout(context);
		mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(mRightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLogo(int resId) {
		mLogoView.setImageResource(resId);
		mLogoView.setVisibility(VISIBLE);
	}

	public void setTitleText(int resId) {
		mTitleTextView.setText(resId);
	}

	public void setTitleText(String text) {
		mTitleTextView.setText(text);
	}

	public void setTitleTextMargin(int left, int top, int right, int bottom) {
		LayoutParams lp = (LayoutParams) mTitleTextView.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		mTitleTextView.setLayoutParams(lp);
	}

	/** resId is a colour or drawable resource. */
	public void setTitleBarBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void addRightView(View view) {
		mRightLayout.addView(view);
	}
}
