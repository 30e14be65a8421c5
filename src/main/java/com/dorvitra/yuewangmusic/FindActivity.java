/*
 * Shows two swipeable tabs, "附近" and "动态", each a fragment built for the local user id, inside
 * MainActivity's tab host. onCreate only finds the sliding tab view. onResume sets up
 * MainActivity's shared TopView and then rebuilds the tabs. Because this rebuild runs on every
 * resume, initView first clears the fragment and text lists, the tab view's items and
 * FragmentDynamic's static list and page, so coming back starts the dynamic feed at page 1 with no
 * duplicates.
 */
package com.dorvitra.yuewangmusic;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ab.view.titlebar.AbTitleBar;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.fragment.FragmentDynamic;
import com.dorvitra.yuewangmusic.fragment.FragmentNearBy;
import com.dorvitra.yuewangmusic.view.MyAbSlidingTabView;
import com.dorvitra.yuewangmusic.view.TopView;

import java.util.ArrayList;
import java.util.List;

public class FindActivity extends BaseActivity implements View.OnClickListener {
	private AbTitleBar mAbTitleBar = null;
	private MyAbSlidingTabView mAbSlidingTabView;
	private static final int REQUEST_CODE_ATTENTION = 1;// 跳关注的标识
	List<Fragment> fragments = new ArrayList<>();
	List<String> tabTexts = new ArrayList<>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		mAbSlidingTabView = (MyAbSlidingTabView) findViewById(R.id.mAbSlidingTabView);

	}

	protected void onResume() {
		super.onResume();
		// The TopView belongs to MainActivity and other screens change it too, so everything is
		// hidden first and only this screen's parts are shown again.
		TopView topView = MainActivity.getTopView();
		topView.hideAll();
		topView.setActivity(this);

		topView.showLeftBtn();
		topView.setTitle("发现");
		topView.showTitle();
		topView.removeTitleListener();
		topView.hideCenterSearch();
		topView.hideSpinner();
		// getParent() is cast to MainActivity, so this activity must run as a child of
		// MainActivity or the cast throws ClassCastException.
		MainActivity mActivity = (MainActivity) getParent();
		topView.setLeftBtnListener(mActivity);
		topView.setRightBtnListener(mActivity);
		initView();
	}

	private void initTitle() {

		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.send_gift);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}

	/**
	 * 
	 * 初始化控件
	 */

	private void initView() {

		// 清空滑动页卡集合
		fragments.clear();
		// Without these clears, each resume would add another pair of tabs and fragments to the
		// ones already there.
		tabTexts.clear();
		mAbSlidingTabView.removeAllItemViews();
		// FragmentDynamic keeps its list and page in static fields, so they survive the old
		// fragment and must be reset here.
		FragmentDynamic.mList.clear();
		FragmentDynamic.currentPage = 1;

		System.out.println("!!!!!!"+getLocalUserId());
		// 设置ViewPager的缓存页面数，默认值是1
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(2);
		// 添加滑动页卡
		FragmentNearBy nearByFragment = new FragmentNearBy(getLocalUserId());
		FragmentDynamic dynamicFragment = new FragmentDynamic(getLocalUserId());
		
		// The fragment order must match the tabTexts order: index 0 is nearby and index 1 is
		// dynamic.
		fragments.add(nearByFragment);
		fragments.add(dynamicFragment);

		tabTexts.add("附近");
		tabTexts.add("动态");

		// tab文字颜色
		mAbSlidingTabView.setTabTextColor(0xffffffff);
		// setTabTextSize
		mAbSlidingTabView.setTabTextSize(35);
		// 设置被选中颜色
		mAbSlidingTabView.setTabSelectColor(0xffffffff);
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);

		// 背景
		mAbSlidingTabView.setBackgroundResource(R.color.black);

		// Texts and fragments are paired by position, so both lists must have the same length.
		mAbSlidingTabView.addItemViews(tabTexts, fragments);
		mAbSlidingTabView.setTabPadding(20, 8, 20, 8);

	}

	private void initListener() {
		mAbSlidingTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Position 1 is the "动态" tab, because of the order the fragments were added.
				if (position == 1) {
					myToast("动态");

				}

			}
		});
	}

	@Override
	public void onClick(View v) {

	}


}
