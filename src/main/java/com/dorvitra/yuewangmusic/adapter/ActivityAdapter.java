/*
 * Binds a list of ActivityInfoBean items to list_item_activity rows. Each row shows the poster
 * image loaded from its parsed URL, the title, the start date and time, and the address. The list
 * is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.dorvitra.yuewangmusic.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.bean.ActivityInfoBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 活动列表：海报、标题、开始时间、地址
 */
public class ActivityAdapter extends BaseAdapter {

	private Context mContext;
	private List<ActivityInfoBean> list;

	public ActivityAdapter(Context mContext, List<ActivityInfoBean> list) {
		super();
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row; passing parent with false applies the
		// layout params without attaching the view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_activity, parent, false);
		}
		ImageView iv_activity_poster = BaseViewHolder.get(convertView, R.id.iv_activity_poster);
		TextView tv_activity_title = BaseViewHolder.get(convertView, R.id.tv_activity_title);
		TextView tv_activity_start_time = BaseViewHolder.get(convertView, R.id.tv_activity_start_time);
		TextView tv_activity_address = BaseViewHolder.get(convertView, R.id.tv_activity_address);

		ActivityInfoBean bean = list.get(position);
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(bean.getPoster()),
				iv_activity_poster, MyDisplayImage.getHomeAdsImage());
		tv_activity_title.setText(bean.getTitle());
		// Date and time are joined by two spaces; for example, startdate D and starttime T give "D
		// T".
		tv_activity_start_time.setText(bean.getStartdate() + "  " + bean.getStarttime());
		tv_activity_address.setText(bean.getAddress());
		return convertView;
	}
}
