/*
 * Builds a home screen with a pull-to-refresh list and an auto-advancing banner pager. onCreate
 * looks up the views and keeps only header pull-refresh. It then builds the head views, adds a
 * test button as the list header and sets a null adapter. The banner is inflated from its own
 * layout and sized from the "screen_width" value stored in shared preferences.
 */
package com.dorvitra.yuewangmusic;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.dorvitra.yuewangmusic.view.TagViewPager;

import java.util.ArrayList;

public class HomeActivity2 extends Activity implements
		AbPullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {

	/** The m pull refresh view. */
	private AbPullToRefreshView mAbPullToRefreshView = null;

	private ListView mListView = null;

	private View headView = null;
	private TagViewPager viewPager = null;

	private View testView = null;
	
	// 无网络
	private View ll_nonetwork ;
	//加载提示
	private View loading_big;
	
	private LinearLayout ll_mainhomehead_add;
	
	private ArrayList<Integer> imgList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_home);
		initviews();
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		// With load-more off, only a pull on the header can trigger the refresh listener.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		// initHeadView() must come before addHeaderView, because testView is assigned there and
		// would otherwise still be null.
		initHeadView();
		mListView.addHeaderView(testView);
		mListView.setAdapter(null);
	}

	private void initviews() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setVisibility(View.VISIBLE);
		ll_nonetwork = findViewById(R.id.ll_nonetwork);
		loading_big = findViewById(R.id.loading_big);
		//添加轮播图数据
		imgList.add(R.drawable.a);
		imgList.add(R.drawable.b);
		// Holds three drawable ids; in this code the list is only filled and its size logged.
		imgList.add(R.drawable.c);
	}
	
	
	private void initHeadView()
	{
		Button mButton = new Button(this);
		mButton.setText("测试文本");
		testView = mButton;
		
	    headView = LayoutInflater.from(this).inflate(
				R.layout.layout_main_home_gridview_head, null);
		viewPager = (TagViewPager) headView.findViewById(R.id.mTagViewPager);
		ll_mainhomehead_add = (LinearLayout) headView.findViewById(R.id.ll_mainhomehead_add);
		initTagViewPager();
	}

	
	/**
	 * 初始化广告栏
	 */
	private void initTagViewPager() {
		viewPager.init(R.drawable.tagvewpager_point01,R.drawable.tagvewpager_point02,
					14,5,2,20);
		// Turns on automatic paging with an interval argument of 5000.
		viewPager.setAutoNext(true, 5000);

		AbLogUtil.i(this, "轮播图宽度"+ AbSharedUtil.getInt(this, "screen_width"));
		// The cast assumes the pager's parent in the inflated head layout is a LinearLayout; any
		// other parent would throw ClassCastException.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) viewPager.getLayoutParams();
		params.width=AbSharedUtil.getInt(this, "screen_width");
		// Height is half the width, so a stored width of 1080 gives a 540-high banner. A missing
		// preference leaves both at whatever default AbSharedUtil returns.
		params.height=params.width/2;
		viewPager.setLayoutParams(params);
		AbLogUtil.i(this,"填充广告"+imgList.size());
	}


	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		
	}

	@Override
	public void onClick(View v) {
	}
	
}
