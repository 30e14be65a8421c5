// Stand-in for AndBase's AbSlidingTabView (AndBase is not served on Maven Central): a row of tabs
// over a ViewPager (id 1985) whose pages are android.app.Fragments of the hosting activity.
package com.ab.view.sliding;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingTabView extends LinearLayout {
	private final LinearLayout mTabLayout;
	private final ViewPager mViewPager;
	private final List<TextView> mTabs = new ArrayList<TextView>();
	private final List<Fragment> mFragments = new ArrayList<Fragment>();
	private final FragmentManager mFragmentManager;
	private final FragmentAdapter mAdapter = new FragmentAdapter();
	private ViewPager.OnPageChangeListener mListener;
	private int mTabTextColor = 0xff000000;
	private int mTabSelectColor = 0xff000000;
	private float mTabTextSize = -1;
	private int mTabBackgroundResource;
	private int[] mTabPadding;

	public AbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mFragmentManager = ((Activity) context).getFragmentManager();
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewPager = new ViewPager(context);
		mViewPager.setId(1985);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				if (mListener != null) {
					mListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mListener != null) {
					mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mListener != null) {
					mListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** Adds one tab with its page per title and fragment. */
	public void addItemViews(List<String> titles, List<Fragment> fragments) {
		for (int i = 0; i < titles.size(); i++) {
			final int index = mTabs.size();
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabs.add(tab);
			mFragments.add(fragments.get(i));
			mTabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			styleTab(tab);
		}
		mAdapter.notifyDataSetChanged();
		selectTab(mViewPager.getCurrentItem());
	}

	/** Removes every tab and takes its fragment out of the activity. */
	public void removeAllItemViews() {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (Fragment f : mFragments) {
			if (f.isAdded() || f.isDetached()) {
				ft.remove(f);
			}
		}
		ft.commitAllowingStateLoss();
		mFragmentManager.executePendingTransactions();
		mTabs.clear();
		mFragments.clear();
		mTabLayout.removeAllViews();
		mAdapter.notifyDataSetChanged();
	}

	public void setTabTextColor(int color) {
		mTabTextColor = color;
		selectTab(mViewPager.getCurrentItem());
	}

	public void setTabSelectColor(int color) {
		mTabSelectColor = color;
		selectTab(mViewPager.getCurrentItem());
	}

	/** size in pixels. */
	public void setTabTextSize(int size) {
		mTabTextSize = size;
		restyleTabs();
	}

	public void setTabBackgroundResource(int resId) {
		mTabBackgroundResource = resId;
		restyleTabs();
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		mTabPadding = new int[] { left, top, right, bottom };
		restyleTabs();
	}

	private void restyleTabs() {
		for (TextView tab : mTabs) {
			styleTab(tab);
		}
	}

	private void styleTab(TextView tab) {
		if (mTabTextSize > 0) {
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
		}
		if (mTabBackgroundResource != 0) {
			tab.setBackgroundResource(mTabBackgroundResource);
		}
		if (mTabPadding != null) {
			tab.setPadding(mTabPadding[0], mTabPadding[1], mTabPadding[2], mTabPadding[3]);
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setSelected(i == position);
			mTabs.get(i).setTextColor(i == position ? mTabSelectColor : mTabTextColor);
		}
	}

	/** Adds each fragment into the pager, detaching it when the pager lets its page go. */
	private class FragmentAdapter extends PagerAdapter {
		private FragmentTransaction mTransaction;

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = mFragments.get(position);
			if (mTransaction == null) {
				mTransaction = mFragmentManager.beginTransaction();
			}
			if (f.isDetached()) {
				mTransaction.attach(f);
			} else if (!f.isAdded()) {
				mTransaction.add(container.getId(), f);
			}
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Fragment f = (Fragment) object;
			if (f.isAdded()) {
				if (mTransaction == null) {
					mTransaction = mFragmentManager.beginTransaction();
				}
				mTransaction.detach(f);
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (mTransaction != null) {
				mTransaction.commitAllowingStateLoss();
				mTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}

		@Override
		public int getItemPosition(Object object) {
			int position = mFragments.indexOf(object);
			return position >= 0 ? position : POSITION_NONE;
		}
	}
}
