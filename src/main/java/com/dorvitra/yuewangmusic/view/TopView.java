/*
 * Inflates layout_top_view into itself and keeps its five parts. Screens change their visibility
 * and listeners through the show, hide and set methods. reset puts the bar back into one known
 * state before a screen applies its own settings.
 */
package com.dorvitra.yuewangmusic.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvitra.yuewangmusic.R;

/**
 * The title bar MainActivity shares with its tabs: a left (scan) button, a title with a spinner
 * arrow, a centre search box and a right (last played) button. Each tab sets it up on resume.
 */
public class TopView extends LinearLayout {
	private View left;
	private View title;
	private View spinner;
	private View search;
	private View right;
	private Activity activity;

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_top_view, this);
		left = findViewById(R.id.top_left);
		title = findViewById(R.id.top_title);
		spinner = findViewById(R.id.top_spinner);
		search = findViewById(R.id.top_search);
		right = findViewById(R.id.top_right);
	}

	/** The tab that set the bar up last. */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Only stored for callers of getActivity; nothing in TopView acts on it.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The cast needs top_title in the layout to be a TextView.
	 */
	public void setTitle(String text) {
		((android.widget.TextView) title).setText(text);
	}

	public void showAll() {
		for (View v : new View[] { left, title, spinner, search, right }) {
			v.setVisibility(View.VISIBLE);
		}
	}

	public void hideAll() {
		for (View v : new View[] { left, title, spinner, search, right }) {
			v.setVisibility(View.GONE);
		}
	}

	public void showLeftBtn() {
		left.setVisibility(View.VISIBLE);
	}

	public void showTitle() {
		title.setVisibility(View.VISIBLE);
	}

	public void showSpinner() {
		spinner.setVisibility(View.VISIBLE);
	}

	public void hideSpinner() {
		spinner.setVisibility(View.GONE);
	}

	public void hideCenterSearch() {
		search.setVisibility(View.GONE);
	}

	public void setLeftBtnListener(View.OnClickListener l) {
		left.setOnClickListener(l);
	}

	public void setRightBtnListener(View.OnClickListener l) {
		right.setOnClickListener(l);
	}

	/** The title and its spinner arrow open the same thing. */
	public void setTitleListener(View.OnClickListener l) {
		title.setOnClickListener(l);
		spinner.setOnClickListener(l);
	}

	/** The bar's full state, before a screen sets its own parts: both buttons, no spinner, no title listener. */
	public void reset() {
		// The order matters: showAll makes the spinner visible too, so hideSpinner has to come
		// after it.
		showAll();
		hideSpinner();
		removeTitleListener();
	}

	public void removeTitleListener() {
		// setOnClickListener makes a view clickable even when the listener is null, so clickable
		// is turned off afterwards; otherwise the title and the arrow would still take presses.
		setTitleListener(null);
		title.setClickable(false);
		spinner.setClickable(false);
	}
}
