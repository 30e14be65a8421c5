/*
 * Supplies the rows of the chart style picker: one text row per UserLoveBean, showing its style
 * name, with recycled rows reused.
 */
package com.dorvitra.yuewangmusic.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.bean.UserLoveBean;

/**
 * 榜单风格下拉框：每行一个风格名（第一行是本地的“所有风格”）
 */
public class IndexStyleAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserLoveBean> list;

	public IndexStyleAdapter(Context mContext, List<UserLoveBean> list) {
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
		// Position doubles as the id, so a selection callback gets the list index back directly.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_index_style, parent, false);
		}
		// BaseViewHolder caches the TextView in the row's tag, so only the first bind of each row
		// calls findViewById.
		TextView tv_style_name = BaseViewHolder.get(convertView, R.id.tv_style_name);
		tv_style_name.setText(list.get(position).getStyle_name());
		return convertView;
	}
}
