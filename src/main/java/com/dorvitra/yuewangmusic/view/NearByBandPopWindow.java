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

import com.dorvitra.yuewangmusic.NearByBandActivity;
import com.dorvitra.yuewangmusic.R;

/**
 * Filter menu for NearByBandActivity. Any Activity is accepted here, but every click handler casts
 * it to NearByBandActivity, so hosting it elsewhere throws ClassCastException on the first tap.
 */
public class NearByBandPopWindow extends PopupWindow {

	private View conentView;
	
	@SuppressLint("InflateParams")
	public NearByBandPopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the layout's own root params are ignored, so width and height are set
		// explicitly below.
		conentView = inflater.inflate(R.layout.popupwindow_add, null);
		
		this.setContentView(conentView);
		
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		
		// A background must be set for outside touches to dismiss the popup on older platform
		// versions; zero alpha keeps it invisible.
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);
		
		RelativeLayout re_all = (RelativeLayout)conentView.findViewById(R.id.re_all);
		RelativeLayout re_female_only = (RelativeLayout)conentView.findViewById(R.id.re_female_only);
		RelativeLayout re_male_only = (RelativeLayout)conentView.findViewById(R.id.re_male_only);
		RelativeLayout re_distance_5 = (RelativeLayout)conentView.findViewById(R.id.re_distance_5);
		RelativeLayout re_distance_10 = (RelativeLayout)conentView.findViewById(R.id.re_distance_10);
		RelativeLayout re_distance_all = (RelativeLayout)conentView.findViewById(R.id.re_distance_all);
		
		re_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resetting pageIndex and clearing mList before searchNearby makes the new filter
				// load from page zero instead of appending to old results.
				NearByBandActivity ac=(NearByBandActivity)context;
				ac.pageIndex=0;
				ac.sex="";
				ac.mList.clear();
				ac.searchNearby();
				dismiss();
			}
		});
		
		re_female_only.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NearByBandActivity ac=(NearByBandActivity)context;
				ac.pageIndex=0;
				ac.sex="女";
				ac.mList.clear();
				ac.searchNearby();
				dismiss();
			}
		});
		
		re_male_only.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NearByBandActivity ac=(NearByBandActivity)context;
				ac.pageIndex=0;
				ac.sex="男";
				ac.mList.clear();
				ac.searchNearby();
				dismiss();
			}
		});
		
		re_distance_5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The distance handlers keep pageIndex as it is; only the radius and list change.
				NearByBandActivity ac=(NearByBandActivity)context;
				ac.radius=10;
				ac.mList.clear();
				ac.searchNearby();
				dismiss();
			}
		});
		
		re_distance_10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NearByBandActivity ac=(NearByBandActivity)context;
				ac.radius=100;
				ac.mList.clear();
				ac.searchNearby();
				dismiss();
			}
		});
		
		re_distance_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NearByBandActivity ac=(NearByBandActivity)context;
				ac.radius=100000;
				ac.mList.clear();
				ac.searchNearby();
				dismiss();
			}
		});
	}
	
	/**
	 * Toggles the popup: a second call while it is showing closes it.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
