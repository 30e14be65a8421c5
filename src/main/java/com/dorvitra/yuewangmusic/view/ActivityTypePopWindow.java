/*
 * Builds a drop-down popup from popupwindow_activity_type and sends its icon taps back to the
 * hosting Activity; showPopupWindow opens or closes it under an anchor view.
 */
package com.dorvitra.yuewangmusic.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dorvitra.yuewangmusic.R;

/**
 * Activity type filter for DorvitraActivity: four type icons (show, match, official, user). A tap
 * closes the popup and hands the icon to the Activity's own onClick, which picks the type by the
 * icon's id, so the Activity must be a View.OnClickListener.
 */
public class ActivityTypePopWindow extends PopupWindow {

	private View contentView;

	@SuppressLint("InflateParams")
	public ActivityTypePopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_activity_type, null);

		this.setContentView(contentView);

		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable lets a tap outside the popup or the back key close
		// it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();

		// The fully transparent background keeps the layout's own look, and PopupWindow needs a
		// background drawable for outside taps to dismiss it on older Android releases.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed first, so the Activity's handler runs with it already
				// closed; the cast throws ClassCastException if the Activity does not implement
				// View.OnClickListener.
				ActivityTypePopWindow.this.dismiss();
				((View.OnClickListener) context).onClick(v);
			}
		};
		contentView.findViewById(R.id.iv_activity_show).setOnClickListener(listener);
		contentView.findViewById(R.id.iv_activity_match).setOnClickListener(listener);
		contentView.findViewById(R.id.iv_activity_offical).setOnClickListener(listener);
		contentView.findViewById(R.id.iv_activity_user).setOnClickListener(listener);
	}

	/**
	 * Toggle: shows below the anchor with no offset, or closes it if already open.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
