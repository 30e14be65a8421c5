/*
 * Lists account records in list_item_account rows showing the pay type, a signed amount and the
 * creation time. The sign comes from the pay type: the one matched literal gets "+", and every
 * other type gets "-".
 */
package com.dorvitra.yuewangmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.bean.UserAccountBean;

import java.util.List;

public class UserAccountAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserAccountBean> listAccount;
	
	public UserAccountAdapter(Context mContext, List<UserAccountBean> listAccount) {
		super();
		this.mContext = mContext;
		this.listAccount = listAccount;
	}

	@Override
	public int getCount() {
		return listAccount.size();
	}

	@Override
	public Object getItem(int position) {
		return listAccount.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			// Rows are recycled, so all three fields are rewritten on every call.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_account, parent,false);
		}
		
		TextView tv_pay_detail = BaseViewHolder.get(convertView, R.id.tv_pay_detail);
		TextView tv_pay_money = BaseViewHolder.get(convertView,R.id.tv_pay_money);
		TextView tv_createtime = BaseViewHolder.get(convertView, R.id.tv_create_time);
		
		tv_pay_detail.setText(listAccount.get(position).getPay_type());
		// getPay_type() must not be null. An amount of 50 with the matched type shows "+50"; with
		// any other type it shows "-50".
		if (listAccount.get(position).getPay_type().equals("充值")) {
			tv_pay_money.setText("+"+listAccount.get(position).getAmount());
		}else{
			tv_pay_money.setText("-"+listAccount.get(position).getAmount());
		}
		// The creation time is shown as the bean holds it, without formatting.
		tv_createtime.setText(listAccount.get(position).getCreatetime());
		
		return convertView;
	}

}
