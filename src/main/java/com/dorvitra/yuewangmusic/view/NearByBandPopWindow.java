/*
 * Drop-down filter menu for the nearby screens. The constructor inflates a layout and wires six
 * rows, each to the static search helper with either a sex string or a radius, then dismisses the
 * window. search writes the choice into public fields of whichever of three host activities
 * created the window and triggers its searchNearby. The popup and its host therefore share
 * pageIndex, sex, radius, mList and adapter, and showPopupWindow opens or closes the menu under an
 * anchor view.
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
import android.widget.RelativeLayout;

import com.dorvitra.yuewangmusic.NearByActivity;
import com.dorvitra.yuewangmusic.NearByBandActivity;
import com.dorvitra.yuewangmusic.NearByLikeActivity;
import com.dorvitra.yuewangmusic.R;

/**
 * Filter menu of the nearby screens (NearByActivity, NearByBandActivity, NearByLikeActivity): each
 * item sets the hosting screen's sex or radius and searches again.
 */
public class NearByBandPopWindow extends PopupWindow {

	/**
	 * Inflated menu layout, kept so the rows can be looked up after setContentView.
	 */
	private View contentView;
	
	@SuppressLint("InflateParams")
	public NearByBandPopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_add, null);
		
		this.setContentView(contentView);
		
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable lets a tap outside or the back key close the menu
		// instead of reaching the screen below.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		
		// Fully transparent background (alpha 0), so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);
		
		RelativeLayout re_all = (RelativeLayout)contentView.findViewById(R.id.re_all);
		RelativeLayout re_female_only = (RelativeLayout)contentView.findViewById(R.id.re_female_only);
		RelativeLayout re_male_only = (RelativeLayout)contentView.findViewById(R.id.re_male_only);
		RelativeLayout re_distance_5 = (RelativeLayout)contentView.findViewById(R.id.re_distance_5);
		RelativeLayout re_distance_10 = (RelativeLayout)contentView.findViewById(R.id.re_distance_10);
		RelativeLayout re_distance_all = (RelativeLayout)contentView.findViewById(R.id.re_distance_all);
		
		re_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty string, not null, so search takes the sex branch and clears the sex
				// value; the radius keeps whatever it was, e.g. 5000 after an earlier 5 km pick.
				search(context, "", 0);
				dismiss();
			}
		});
		
		re_female_only.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search(context, "女", 0);
				dismiss();
			}
		});
		
		re_male_only.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search(context, "男", 0);
				dismiss();
			}
		});
		
		re_distance_5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passing null for sex selects the radius branch, so the current sex value is
				// kept; the rows below pass 10000 and 100000 metres.
				search(context, null, 5000);
				dismiss();
			}
		});
		
		re_distance_10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search(context, null, 10000);
				dismiss();
			}
		});
		
		re_distance_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search(context, null, 100000);
				dismiss();
			}
		});
	}
	
	/**
	 * Sets sex (when not null) or else radius (metres) on the hosting screen. Resetting pageIndex
	 * and clearing mList (telling the adapter) before searchNearby makes the new filter load from
	 * page zero instead of appending to old results.
	 */
	private static void search(Activity context, String sex, int radius) {
		if (context instanceof NearByActivity) {
			NearByActivity ac = (NearByActivity) context;
			ac.pageIndex = 0;
			// Only one of the two filters changes per pick, so a sex pick and a radius pick
			// combine across taps.
			if (sex != null) ac.sex = sex; else ac.radius = radius;
			ac.mList.clear();
			if (ac.adapter != null) ac.adapter.notifyDataSetChanged();
			ac.searchNearby();
		} else if (context instanceof NearByLikeActivity) {
			NearByLikeActivity ac = (NearByLikeActivity) context;
			ac.pageIndex = 0;
			if (sex != null) ac.sex = sex; else ac.radius = radius;
			ac.mList.clear();
			if (ac.adapter != null) ac.adapter.notifyDataSetChanged();
			ac.searchNearby();
		} else {
			NearByBandActivity ac = (NearByBandActivity) context;
			ac.pageIndex = 0;
			if (sex != null) ac.sex = sex; else ac.radius = radius;
			ac.mList.clear();
			if (ac.adapter != null) ac.adapter.notifyDataSetChanged();
			ac.searchNearby();
		}
	}

	public void showPopupWindow(View parent) {
		// Acts as a toggle: a call while the menu is showing closes it, so one anchor button can
		// both open and close it.
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
