/*
 * Overflow menu for the music player screens: the constructor inflates a layout and binds four
 * rows, and each click runs the matching host method before closing the popup. The host is tested
 * for PlayLocalActivity and otherwise cast to PlayHomeActivity, so the window works only when one
 * of those two creates it. showPopupWindow opens or closes it beside an anchor.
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
import android.widget.TextView;

import com.dorvitra.yuewangmusic.PlayHomeActivity;
import com.dorvitra.yuewangmusic.PlayLocalActivity;
import com.dorvitra.yuewangmusic.R;

/**
 * Overflow menu for PlayHomeActivity and PlayLocalActivity. Each handler calls the action on
 * whichever of the two hosts it.
 */
public class PlayMusicMorePopWindow extends PopupWindow {

	private View contentView;
	/**
	 * Public so the host can reach the favorite label; this class only looks it up and never
	 * changes its text.
	 */
	public TextView tv_favorite;
	
	@SuppressLint("InflateParams")
	public PlayMusicMorePopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_music_more, null);
		
		this.setContentView(contentView);
		
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		
		// Transparent background, as in the other menus, so only the inflated layout is drawn.
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);
		
		RelativeLayout re_gift = (RelativeLayout)contentView.findViewById(R.id.re_gift);
		RelativeLayout re_share = (RelativeLayout)contentView.findViewById(R.id.re_share);
		RelativeLayout re_download = (RelativeLayout)contentView.findViewById(R.id.re_download);
		RelativeLayout re_favorite = (RelativeLayout)contentView.findViewById(R.id.re_favorite);
		tv_favorite=(TextView) contentView.findViewById(R.id.tv_favorite);
		
		re_gift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Anything that is not PlayLocalActivity is cast to PlayHomeActivity, so another
				// host would throw ClassCastException here; the same check repeats in each
				// handler.
				if (context instanceof PlayLocalActivity) ((PlayLocalActivity) context).gotoGift();
				else ((PlayHomeActivity) context).gotoGift();
				// Qualified dismiss: inside the anonymous listener this names the popup, which
				// closes only after the host action has run.
				PlayMusicMorePopWindow.this.dismiss();
			}
		});
		re_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (context instanceof PlayLocalActivity) ((PlayLocalActivity) context).share();
				else ((PlayHomeActivity) context).share();
				PlayMusicMorePopWindow.this.dismiss();
			}
		});
		
		re_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (context instanceof PlayLocalActivity) ((PlayLocalActivity) context).gotoDownload();
				else ((PlayHomeActivity) context).gotoDownload();
				PlayMusicMorePopWindow.this.dismiss();
			}
		});
		
		re_favorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (context instanceof PlayLocalActivity) ((PlayLocalActivity) context).gotoFavorite();
				else ((PlayHomeActivity) context).gotoFavorite();
				PlayMusicMorePopWindow.this.dismiss();
			}
		});
	}
	
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// Offset 200 pixels right of the anchor, unlike the zero offset of the other menus; a
			// call while showing closes the window instead.
			this.showAsDropDown(parent, 200, 0);
		} else {
			this.dismiss();
		}
	}
}
