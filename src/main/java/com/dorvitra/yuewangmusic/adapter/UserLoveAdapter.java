/*
 * Turns style names into check boxes that record choices in the shared checked list; getLoveList
 * reads them back in grid order.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorvitra.yuewangmusic.bean.UserLoveBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 音乐喜好表格，每项一个勾选框；界面的"love"参数（当前的喜好，逗号分隔）里的项开始时已勾选
 */
public class UserLoveAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserLoveBean> list;
	private List<String> checked = new ArrayList<String>();

	public UserLoveAdapter(Context mContext, List<UserLoveBean> list) {
		this.mContext = mContext;
		this.list = list;
		// The context must be an Activity or this cast throws; a missing or empty extra starts
		// with nothing checked.
		String love = ((Activity) mContext).getIntent().getStringExtra("love");
		if (!TextUtils.isEmpty(love)) {
			// Splitting does not trim, so "Pop, Jazz" yields " Jazz", which matches no style name.
			checked.addAll(Arrays.asList(love.split(",")));
		}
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
		return position;
	}

	/**
	 * 勾选的喜好，按表格顺序
	 */
	public List<String> getLoveList() {
		List<String> loveList = new ArrayList<String>();
		// Iterating the grid fixes order and drops unknown names: checked [Pop, Jazz, Folk] with
		// grid [Rock, Jazz, Pop] gives [Jazz, Pop].
		for (UserLoveBean bean : list) {
			if (checked.contains(bean.getStyle_name())) {
				loveList.add(bean.getStyle_name());
			}
		}
		return loveList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox cb = convertView == null ? new CheckBox(mContext) : (CheckBox) convertView;
		final String name = list.get(position).getStyle_name();
		// Detaching the old listener stops setChecked on a recycled box from editing the previous
		// row's name.
		cb.setOnCheckedChangeListener(null);
		cb.setText(name);
		cb.setChecked(checked.contains(name));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checked.add(name);
				} else {
					checked.remove(name);
				}
			}
		});
		return cb;
	}
}
