/*
 * Drop-down menu that picks a music style for an index screen and reloads its list. Every row
 * handler first offers its style to selectIn2, which performs the whole reload on IndexActivity2
 * and returns true. Otherwise the host is treated as IndexActivity, and the handler updates its
 * currentPage, mList, adapter and style itself before calling request_index_list. The window thus
 * writes straight into the host's public fields, and showPopupWindow opens or closes it under an
 * anchor.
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

import com.dorvitra.yuewangmusic.IndexActivity;
import com.dorvitra.yuewangmusic.IndexActivity2;
import com.dorvitra.yuewangmusic.R;

/**
 * Music style filter for IndexActivity, or for IndexActivity2 when that is the host (selectIn2).
 */
public class StylePopWindow extends PopupWindow {

	/**
	 * Inflated style layout, used only to find the six rows.
	 */
	private View contentView;
	@SuppressLint("InflateParams")
	public StylePopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_style, null);
		
		this.setContentView(contentView);
		
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		
		// Transparent background so only the inflated layout is visible; same setup as the other
		// popup menus.
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);
		
		RelativeLayout re_all = (RelativeLayout)contentView.findViewById(R.id.re_style_all);
		RelativeLayout re_style_pop = (RelativeLayout)contentView.findViewById(R.id.re_style_pop);
		RelativeLayout re_style_rock = (RelativeLayout)contentView.findViewById(R.id.re_style_rock);
		RelativeLayout re_style_et = (RelativeLayout)contentView.findViewById(R.id.re_style_et);
		RelativeLayout re_style_jazz = (RelativeLayout)contentView.findViewById(R.id.re_style_jazz);
		RelativeLayout re_style_rb = (RelativeLayout)contentView.findViewById(R.id.re_style_rb);
		
		re_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every style handler follows the same order: reset to page 1, which this list
				// treats as its first page (the nearby list starts at 0), clear mList and tell the
				// adapter, set style, then request, so the list is rebuilt rather than appended.
				if (selectIn2(context, "")) return;
				// Reached only when selectIn2 returned false, i.e. the host is not IndexActivity2;
				// the early return above keeps that host from reaching this cast.
				IndexActivity ac=(IndexActivity)context;
				ac.currentPage=1;
				ac.mList.clear();
				if (ac.adapter != null) ac.adapter.notifyDataSetChanged();
				// style is written after the list is cleared but before the request, so
				// request_index_list sees the new value; this row sends an empty string, the
				// others a non-empty literal.
				ac.style="";
				ac.request_index_list();
				StylePopWindow.this.dismiss();
			}
		});
		
		re_style_pop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectIn2(context, "流行")) return;
				IndexActivity ac=(IndexActivity)context;
				ac.currentPage=1;
				ac.mList.clear();
				if (ac.adapter != null) ac.adapter.notifyDataSetChanged();
				ac.style="流行";
				ac.request_index_list();
				StylePopWindow.this.dismiss();
			}
		});
		
		re_style_rock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectIn2(context, "摇滚")) return;
				IndexActivity ac=(IndexActivity)context;
				ac.currentPage=1;
				ac.mList.clear();
				if (ac.adapter != null) ac.adapter.notifyDataSetChanged();
				ac.style="摇滚";
				ac.request_index_list();
				StylePopWindow.this.dismiss();
			}
		});
		re_style_et.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectIn2(context, "电子")) return;
				IndexActivity ac=(IndexActivity)context;
				ac.currentPage=1;
				ac.mList.clear();
				if (ac.adapter != null) ac.adapter.notifyDataSetChanged();
				ac.style="电子";
				ac.request_index_list();
				StylePopWindow.this.dismiss();
			}
		});
		re_style_jazz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectIn2(context, "爵士")) return;
				IndexActivity ac=(IndexActivity)context;
				ac.currentPage=1;
				ac.mList.clear();
				if (ac.adapter != null) ac.adapter.notifyDataSetChanged();
				ac.style="爵士";
				ac.request_index_list();
				StylePopWindow.this.dismiss();
			}
		});
		
		re_style_rb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: on IndexActivity2 this call sets currentPage to 1, clears the list,
				// sets style to "R&B", calls request_works_list and dismisses, so the rest of this
				// handler is skipped.
				if (selectIn2(context, "R&B")) return;
				IndexActivity ac=(IndexActivity)context;
				ac.currentPage=1;
				ac.mList.clear();
				if (ac.adapter != null) ac.adapter.notifyDataSetChanged();
				ac.style="R&B";
				ac.request_index_list();
				StylePopWindow.this.dismiss();
				}
		});
	}
	
	/**
	 * The same steps on IndexActivity2's list of all works; false when the host is IndexActivity.
	 */
	private boolean selectIn2(Activity context, String style) {
		// Checked before any cast, so an IndexActivity host gets false with no side effects.
		if (!(context instanceof IndexActivity2))
			return false;
		IndexActivity2 ac = (IndexActivity2) context;
		ac.currentPage = 1;
		ac.mList.clear();
		if (ac.adapter != null) ac.adapter.notifyDataSetChanged();
		ac.style = style;
		// IndexActivity2 reloads through request_works_list rather than request_index_list.
		ac.request_works_list();
		// Dismisses here because the caller returns at once on true and never reaches its own
		// dismiss.
		dismiss();
		return true;
	}

	public void showPopupWindow(View parent) {
		// Toggle like the other menus: opens flush under the anchor, or closes when already open.
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
