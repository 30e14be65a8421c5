// Stand-in for AndBase's AbActivity (AndBase is not served on Maven Central): a title bar on
// top and, below it, the content area that setAbContentView fills.
package com.ab.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends Activity {
	protected LayoutInflater mInflater;
	private AbTitleBar mAbTitleBar;
	private RelativeLayout mContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		mAbTitleBar = new AbTitleBar(this);
		mContentLayout = new RelativeLayout(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(mAbTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}

	/** Inflates the layout into the content area below the title bar. */
	public void setAbContentView(int layoutResID) {
		mContentLayout.removeAllViews();
		mInflater.inflate(layoutResID, mContentLayout);
	}

	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}
}
