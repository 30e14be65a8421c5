/*
 * Shows a full-screen ViewPager, built in code on a black background, whose pages are ImageViews
 * loaded from the URL array extra and added or removed as the pager asks.
 */
package com.dorvitra.yuewangmusic;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;

/**
 * The images "image_urls" full screen, one page each, starting at "image_index".
 */
public class ImagePagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final so the adapter can read it; a missing extra gives null, which getCount turns into
		// zero pages.
		final String[] urls = getIntent().getStringArrayExtra("image_urls");
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		setContentView(pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls == null ? 0 : urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// comparison matches a page to its view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ImagePagerActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(urls[position], iv, MyDisplayImage.getHomeAdsImage());
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes each view the pager evicts, so only pages near the current one stay
				// attached.
				container.removeView((View) object);
			}
		});
		// Defaults to the first page; ViewPager clamps an index outside the page range.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
