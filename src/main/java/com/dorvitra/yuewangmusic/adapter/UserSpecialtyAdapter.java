/*
 * Shows specialty labels as check boxes whose states live in one checked list rather than in the
 * views, so recycled boxes lose nothing; getSpecList returns the checked labels in grid order.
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

import com.dorvitra.yuewangmusic.bean.UserSpecialtyBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 特长表格，每项一个勾选框；界面的"spec"参数（当前的特长，逗号分隔）里的项开始时已勾选
 */
public class UserSpecialtyAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserSpecialtyBean> list;
	private List<String> checked = new ArrayList<String>();

	public UserSpecialtyAdapter(Context mContext, List<UserSpecialtyBean> list) {
		this.mContext = mContext;
		this.list = list;
		// The cast needs an Activity context; without a "spec" extra, or with an empty one, no box
		// starts checked.
		String spec = ((Activity) mContext).getIntent().getStringExtra("spec");
		if (!TextUtils.isEmpty(spec)) {
			// Items must equal a label_name exactly; spaces after commas are kept and stop a
			// match.
			checked.addAll(Arrays.asList(spec.split(",")));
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
	 * 勾选的特长，按表格顺序
	 */
	public List<String> getSpecList() {
		List<String> specList = new ArrayList<String>();
		// Looping over the grid keeps its order: checked [Bass, Vocals] with grid [Vocals, Guitar,
		// Bass] returns [Vocals, Bass].
		for (UserSpecialtyBean bean : list) {
			if (checked.contains(bean.getLabel_name())) {
				specList.add(bean.getLabel_name());
			}
		}
		return specList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox cb = convertView == null ? new CheckBox(mContext) : (CheckBox) convertView;
		final String name = list.get(position).getLabel_name();
		// Without removing the old listener, setChecked on a reused box would update the previous
		// label's entry.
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
