// Stand-in for ViewBadger's BadgeView (not served on Maven Central): a red round badge with
// white text, drawn at the top-right corner of its target view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	private final View mTarget;
	private int mHorizontalMargin;
	private int mVerticalMargin;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xffe53935);
		background.setCornerRadius(100);
		setBackground(background);
		setTextColor(0xffffffff);
		setGravity(Gravity.CENTER);
		setPadding(8, 0, 8, 0);
		setVisibility(GONE);
	}

	/** Margins in pixels from the target's right and top edges. */
	public void setBadgeMargin(int horizontal, int vertical) {
		mHorizontalMargin = horizontal;
		mVerticalMargin = vertical;
	}

	/**
	 * The first show puts the target in a FrameLayout at its place in its parent, with the badge
	 * over its corner; the parent lets the badge draw past the target's edge.
	 */
	public void show() {
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) mTarget.getParent();
			int index = parent.indexOfChild(mTarget);
			ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
			parent.removeView(mTarget);
			FrameLayout frame = new FrameLayout(getContext());
			parent.addView(frame, index, lp);
			frame.addView(mTarget, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			parent.setClipChildren(false); // a negative margin draws past the target's edge, whole
			parent.setClipToPadding(false);
		}
		FrameLayout.LayoutParams badgeLp = (FrameLayout.LayoutParams) getLayoutParams();
		badgeLp.setMargins(0, mVerticalMargin, mHorizontalMargin, 0);
		setLayoutParams(badgeLp);
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
