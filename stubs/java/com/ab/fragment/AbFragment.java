// Stand-in for AndBase's AbFragment (AndBase is not served on Maven Central): shows a load view
// until the subclass calls showContentView(); the load listener fires once the view is created.
package com.ab.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AbFragment extends Fragment {

	public interface AbFragmentOnLoadListener {
		void onLoad();
	}

	private RelativeLayout mRootView;
	private View mContentView;
	private LinearLayout mLoadView;
	private TextView mLoadText;
	private String mLoadMessage = "正在加载...";
	private AbFragmentOnLoadListener mOnLoadListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = new RelativeLayout(getActivity());
		mLoadView = new LinearLayout(getActivity());
		mLoadView.setGravity(Gravity.CENTER);
		mLoadView.addView(new ProgressBar(getActivity()));
		mLoadText = new TextView(getActivity());
		mLoadView.addView(mLoadText);
		mContentView = onCreateContentView(inflater, container, savedInstanceState);
		setResource();
		showLoadView();
		return mRootView;
	}

	/** The subclass's own view, shown by showContentView(). */
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** Called after onCreateContentView, for setting the load and refresh messages. */
	public void setResource() {
	}

	public void setAbFragmentOnLoadListener(AbFragmentOnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setLoadMessage(String message) {
		mLoadMessage = message;
	}

	/** Nothing in the app shows a refresh view, so there is no text to set. */
	public void setRefreshMessage(String message) {
	}

	/** Shows the load message and calls the load listener. */
	public void showLoadView() {
		mLoadText.setText(mLoadMessage);
		show(mLoadView);
		if (mOnLoadListener != null) {
			mOnLoadListener.onLoad();
		}
	}

	public void showContentView() {
		show(mContentView);
	}

	private void show(View view) {
		if (view != null && view.getParent() != mRootView) {
			mRootView.removeAllViews();
			mRootView.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
