/*
 * Shows followed users in list_item_attentions rows with an avatar, nickname, signature and sex
 * icon. getView reuses the recycled row, finds its children through BaseViewHolder.get and queues
 * the avatar with ImageLoader. It then writes the text fields and the sex icon, falling back to a
 * fixed line when the user has no signature.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.bean.AttentionsBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;

import java.util.List;

public class UserAttentionsAdapter extends BaseAdapter {

	private Context mContext;
	private List<AttentionsBean> listAttention;
	
	public UserAttentionsAdapter(Context mContext,
			List<AttentionsBean> listAttention) {
		super();
		this.mContext = mContext;
		this.listAttention = listAttention;
	}

	@Override
	public int getCount() {
		return listAttention.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row keeps its old content until the setters below overwrite it.
		if (convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_attentions, parent,false);
		}
		TextView tv_nick_name = BaseViewHolder.get(convertView, R.id.tv_nick_name);
		ImageView iv_sex = BaseViewHolder.get(convertView,R.id.iv_sex);
		TextView tv_sign = BaseViewHolder.get(convertView, R.id.tv_sign);
		CircleImageView1 iv_avatar = BaseViewHolder.get(convertView, R.id.iv_avatar);
		
		//头像
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(listAttention.get(position).getImage()), iv_avatar,
				MyDisplayImage.getHomeAdsImage());
	
		tv_nick_name.setText(listAttention.get(position).getNick_name());
		// TextUtils.isEmpty covers both null and "". Writing the fallback in that case keeps a
		// recycled row from showing the previous user's signature.
		if (!TextUtils.isEmpty(listAttention.get(position).getSign()) ) {
			tv_sign.setText(listAttention.get(position).getSign());
		}else{
			tv_sign.setText("Ta还没有留下签名");
		}
		// equals is called on getSex(), so it must be non-null; any value but the matched literal
		// shows the female icon.
		if (listAttention.get(position).getSex().equals("男")) {
			iv_sex.setImageResource(R.drawable.male);
		}else{
			iv_sex.setImageResource(R.drawable.female);
		}
		return convertView;
	}

}
