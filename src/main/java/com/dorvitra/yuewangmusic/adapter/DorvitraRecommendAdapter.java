/*
 * Feeds a grid of UserLoveBean items: each cell loads the style image through the shared
 * ImageLoader and shows the style name, reusing recycled cells and their cached child views
 * through BaseViewHolder.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.bean.UserLoveBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;

import java.util.List;

/**
 * Grid of recommended music styles, each cell showing the style image and its name. The cell is
 * the gift grid's (image over name; its price line stays empty).
 */
public class DorvitraRecommendAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied: changes to the caller's list show after notifyDataSetChanged,
	 * and a null list fails in getCount.
	 */
	private List<UserLoveBean> list;

	public DorvitraRecommendAdapter(Context mContext, List<UserLoveBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating only when no recycled cell is given keeps scrolling cheap; every field is
			// still set below, so a reused cell never keeps another item's image or name.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_gift, parent, false);
		}
		ImageView iv = BaseViewHolder.get(convertView, R.id.iv_item);
		TextView tv = BaseViewHolder.get(convertView, R.id.tv_item);
		// style_image is a relative path on the server, as in the banner above the grid.
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10/Dorvitra/" + list.get(position).getStyle_image(), iv,
				MyDisplayImage.getHomeAdsImage());
		tv.setText(list.get(position).getStyle_name());
		return convertView;
	}
}
