/*
 * Combines a ViewPager with a row of indicator dots over its bottom centre in one FrameLayout.
 * Callers use init for the dots' look, setOnGetView to supply pages and, if wanted, setAutoNext,
 * then setAdapter, which builds the adapter and dots and starts the timer. A page change repaints
 * the dots. nextRunnable, posted on the view's own queue, turns pages only while the view is
 * attached.
 */
package com.dorvitra.yuewangmusic.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvitra.yuewangmusic.util.CommonUtil;

/**
 * 轮播图：ViewPager加底部一排指示点，可自动翻页（最后一页后回到第一页）
 */
public class TagViewPager extends FrameLayout {

	/**
	 * 提供第position页的控件。实现里自己把控件加入container并返回它
	 */
	public interface OnGetView {
		View getView(ViewGroup container, int position);
	}

	private ViewPager viewPager;
	private LinearLayout tagLayout;
	private OnGetView onGetView;
	private int selectedRes;
	private int normalRes;
	private int tagWidth;
	private int tagHeight;
	private int tagMargin;
	private boolean autoNext;
	private int delay;

	/**
	 * It reposts itself after each step and wraps around: with 3 pages it goes 0, 1, 2, 0. With
	 * fewer than 2 pages it stops and is not posted again.
	 */
	private final Runnable nextRunnable = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			if (count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
				postDelayed(this, delay);
			}
		}
	};

	public TagViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tagLayout = new LinearLayout(context);
		// These are FrameLayout params, which is the type init later casts to when it sets
		// bottomMargin.
		addView(tagLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTag(position);
			}
		});
	}

	/**
	 * 指示点：当前页和其他页的图片，点的宽、高、间距和离底部的距离（dp）
	 */
	public void init(int selectedRes, int normalRes, int tagWidth, int tagHeight, int tagMargin,
			int bottomMargin) {
		// Sizes are converted from dp once here and setAdapter reads them, so init must come first
		// or the dots get zero size.
		this.selectedRes = selectedRes;
		this.normalRes = normalRes;
		this.tagWidth = CommonUtil.dip2px(getContext(), tagWidth);
		this.tagHeight = CommonUtil.dip2px(getContext(), tagHeight);
		this.tagMargin = CommonUtil.dip2px(getContext(), tagMargin);
		((LayoutParams) tagLayout.getLayoutParams()).bottomMargin = CommonUtil.dip2px(getContext(),
				bottomMargin);
	}

	/**
	 * 自动翻页及间隔（毫秒），在setAdapter后开始
	 */
	public void setAutoNext(boolean autoNext, int delay) {
		// Takes effect only at the next setAdapter or attach; on its own it neither starts nor
		// stops a step that is already pending.
		this.autoNext = autoNext;
		this.delay = delay;
	}

	public void setOnGetView(OnGetView onGetView) {
		this.onGetView = onGetView;
	}

	/**
	 * 按页数重建页面和指示点，回到第一页；可重复调用
	 */
	public void setAdapter(int count) {
		viewPager.setAdapter(new TagPagerAdapter(count));
		tagLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tagWidth, tagHeight);
			params.setMargins(tagMargin, 0, tagMargin, 0);
			tagLayout.addView(new ImageView(getContext()), params);
		}
		// 只有一页时不显示指示点
		tagLayout.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		// Dot 0 is marked here because a new adapter starts on page 0.
		selectTag(0);
		startAutoNext();
	}

	private int getCount() {
		return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	private void selectTag(int position) {
		for (int i = 0; i < tagLayout.getChildCount(); i++) {
			tagLayout.getChildAt(i).setBackgroundResource(i == position ? selectedRes : normalRes);
		}
	}

	private void startAutoNext() {
		// Any pending step is removed first, so repeated setAdapter or attach calls never run two
		// timers at once.
		removeCallbacks(nextRunnable);
		if (autoNext && getCount() > 1) {
			postDelayed(nextRunnable, delay);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoNext();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer, so a detached view posts no more page steps.
		removeCallbacks(nextRunnable);
		super.onDetachedFromWindow();
	}

	private class TagPagerAdapter extends PagerAdapter {
		private final int count;

		TagPagerAdapter(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, since getView returns the view it added.
			return view == object;
		}

		/**
		 * onGetView must be set before setAdapter, because the pager asks for pages as soon as it
		 * lays them out.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// OnGetView已把页面加入container
			return onGetView.getView(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
