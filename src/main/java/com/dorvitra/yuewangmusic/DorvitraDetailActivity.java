/*
 * Displays one activity handed over by the list screen: the serialized ActivityInfoBean under the
 * key activity_info fills the title bar, a sized poster image, and text fields for title, start
 * date and time, address and detail.
 */
package com.dorvitra.yuewangmusic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.titlebar.AbTitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.ActivityInfoBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;

public class DorvitraDetailActivity extends BaseActivity implements View.OnClickListener {
	// title
	private AbTitleBar mAbTitleBar = null;

	private ImageView iv_activity_poster;
	private TextView tv_activity_title;
	private TextView tv_activity_start_time;
	private TextView tv_activity_address;
	private TextView tv_activity_detail;

	private ActivityInfoBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_dorvitra_activity_detail);

		// Must be read before initTitle and initData, which both dereference bean.
		bean = (ActivityInfoBean) getIntent().getSerializableExtra("activity_info");

		initTitle();
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initTitle() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(bean.getTitle());
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}

	private void initView() {
		iv_activity_poster = (ImageView) findViewById(R.id.iv_activity_poster);
		ViewGroup.LayoutParams layoutParams = iv_activity_poster.getLayoutParams();
		// The poster takes four fifths of the screen width less a 5dp margin and three fifths of
		// the height; on a 1080x1920 px screen where 5dp is 15 px, that is 1065*4/5 = 852 by 1152.
		layoutParams.width = (CommonUtil.getScreenWidth(this) - CommonUtil.dip2px(this, 5f)) * 4 / 5;
		layoutParams.height = CommonUtil.getScreenHeight(this) * 3 / 5;
		iv_activity_poster.setLayoutParams(layoutParams);

		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_start_time = (TextView) findViewById(R.id.tv_activity_start_time);
		tv_activity_address = (TextView) findViewById(R.id.tv_activity_address);
		tv_activity_detail = (TextView) findViewById(R.id.tv_activity_detail);

	}

	private void initData() {
		// The poster value goes through MyUtil.parseAvatar before loading, with the same display
		// options as the home banners.
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(bean.getPoster()), iv_activity_poster, MyDisplayImage.getHomeAdsImage());
		tv_activity_title.setText("《" + bean.getTitle() + "》");
		// Start date and start time share one line, separated by two spaces.
		tv_activity_start_time.setText(bean.getStartdate() + "  " + bean.getStarttime());
		tv_activity_address.setText(bean.getAddress());
		tv_activity_detail.setText(bean.getDetail());

	}

	private void initListener() {

	}

	@Override
	public void onClick(View v) {

	}

}
