/*
 * Builds a screen with a two-tab sliding view, each tab hosting a FragmentWorks page, styled with
 * white tab text on a black background. All setup happens in onCreate, and the click handler does
 * nothing.
 */
package com.dorvitra.yuewangmusic;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.ab.view.sliding.AbSlidingTabView;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.fragment.FragmentWorks;

import java.util.ArrayList;
import java.util.List;

public class SeekBarTest extends BaseActivity implements View.OnClickListener{
	private AbSlidingTabView mAbSlidingTabView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.test);
		
		mAbSlidingTabView = (AbSlidingTabView) findViewById(R.id.mAbSlidingTabView);
        // With only two pages, a limit of two keeps both fragments alive while swiping between the
        // tabs.
        mAbSlidingTabView.getViewPager().setOffscreenPageLimit(2);
        
		FragmentWorks f1 = new FragmentWorks("ff63b3473ef04a0da3b3c968e9c816cf");
        FragmentWorks f2 = new FragmentWorks("ff63b3473ef04a0da3b3c968e9c816cf");
        // Fragments and tab labels are paired by index in addItemViews, so both lists must keep
        // the same length and order.
        List<Fragment> mFragments = new ArrayList<Fragment>();
		mFragments.add(f1);
		mFragments.add(f2);
		
		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add("作品");
		tabTexts.add("相片");
		
		//设置tab上的字体颜色
		mAbSlidingTabView.setTabTextColor(0xFFFFFFFF);
		mAbSlidingTabView.setTabSelectColor(0xFFFFFFFF);
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mAbSlidingTabView.setBackgroundResource(R.color.black);
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);

		//左右tab的边距
		mAbSlidingTabView.setTabPadding(20, 8, 20, 8);
	}

	@Override
	public void onClick(View v) {
	}
}
