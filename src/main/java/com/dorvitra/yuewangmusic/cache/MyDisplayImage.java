package com.dorvitra.yuewangmusic.cache;

import com.dorvitra.yuewangmusic.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * ImageLoader的显示参数
 */
public class MyDisplayImage {

	private static DisplayImageOptions homeAdsImage;

	/**
	 * 内存和磁盘缓存；地址为空或加载失败时显示默认封面
	 */
	public static DisplayImageOptions getHomeAdsImage() {
		if (homeAdsImage == null) {
			homeAdsImage = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_cover)
					.showImageOnFail(R.drawable.default_cover)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return homeAdsImage;
	}
}
