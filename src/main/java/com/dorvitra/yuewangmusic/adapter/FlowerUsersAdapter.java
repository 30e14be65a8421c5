/*
 * Feeds a grid of FlowerUsers: each cell is a round avatar loaded through the shared ImageLoader
 * plus the flower count, with recycled cells reused and their child views cached by
 * BaseViewHolder.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.bean.FlowerUsers;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;

import java.util.List;

/**
 * Grid of the users who sent flowers to a work: avatar and number of flowers.
 */
public class FlowerUsersAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference; the grid shows its current contents after notifyDataSetChanged.
	 */
	private List<FlowerUsers> listUsers;

	public FlowerUsersAdapter(Context mContext, List<FlowerUsers> listUsers) {
		this.mContext = mContext;
		this.listUsers = listUsers;
	}

	@Override
	public int getCount() {
		return listUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return listUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_flower_users, parent, false);
		}
		CircleImageView1 iv_avatar = BaseViewHolder.get(convertView, R.id.iv_avatar);
		TextView tv_flower_count = BaseViewHolder.get(convertView, R.id.tv_flower_count);
		// The address is what MyUtil.parseAvatar makes of the user's image field, shown with the
		// same display options as the recommendation grid.
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(listUsers.get(position).getImage()),
				iv_avatar, MyDisplayImage.getHomeAdsImage());
		// Appending "" yields a String, so setText takes the text overload instead of treating an
		// int as a string resource id.
		tv_flower_count.setText(listUsers.get(position).getFlowerCount() + "");
		return convertView;
	}
}
