// Stand-in for AndBase's AbPullToRefreshView (AndBase is not served on Maven Central): wraps one
// list or scroll view; pulling down at its top refreshes, pulling up at its bottom or tapping
// the footer loads more.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private final AbListViewHeader mHeaderView;
	private final AbListViewFooter mFooterView;
	private final int mTouchSlop;
	private final int mPullDistance;
	private View mTarget;
	private boolean mPullRefreshEnable = true;
	private boolean mLoadMoreEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mDownY;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (48 * getResources().getDisplayMetrics().density);
		mHeaderView = new AbListViewHeader(context);
		mHeaderView.setVisibility(GONE);
		mFooterView = new AbListViewFooter(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				footerLoad();
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTarget = getChildAt(0);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView || getChildAt(i) instanceof ScrollView) {
				mTarget = getChildAt(i);
				break;
			}
		}
		LayoutParams lp = (LayoutParams) mTarget.getLayoutParams();
		lp.height = 0;
		lp.weight = 1;
		addView(mHeaderView, indexOfChild(mTarget), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterView, indexOfChild(mTarget) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	/** The footer shows only while loading more is enabled. */
	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public void onHeaderRefreshFinish() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
	}

	public void onFooterLoadFinish() {
		mLoading = false;
		mFooterView.setLoading(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
			return false;
		}
		return e.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection(e.getY() - mDownY) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = e.getY() - mDownY;
			if (Math.abs(dy) >= mPullDistance) {
				int direction = pullDirection(dy);
				if (direction > 0) {
					headerRefresh();
				} else if (direction < 0) {
					footerLoad();
				}
			}
		}
		return true;
	}

	/** 1 for a pull down at the top, -1 for a pull up at the bottom, else 0. */
	private int pullDirection(float dy) {
		if (dy > mTouchSlop && mPullRefreshEnable && !canScroll(-1)) {
			return 1;
		}
		if (dy < -mTouchSlop && mLoadMoreEnable && !canScroll(1)) {
			return -1;
		}
		return 0;
	}

	private boolean canScroll(int direction) {
		if (mTarget instanceof AbsListView) {
			return ((AbsListView) mTarget).canScrollList(direction);
		}
		return mTarget.canScrollVertically(direction);
	}

	private void headerRefresh() {
		if (!mRefreshing && mOnHeaderRefreshListener != null) {
			mRefreshing = true;
			mHeaderView.setVisibility(VISIBLE);
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerLoad() {
		if (!mLoading && mLoadMoreEnable && mOnFooterLoadListener != null) {
			mLoading = true;
			mFooterView.setLoading(true);
			mOnFooterLoadListener.onFooterLoad(this);
		}
	}
}
