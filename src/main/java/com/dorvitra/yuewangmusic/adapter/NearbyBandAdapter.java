/*
 * Fills list_item_nearby_band rows from a list of NearbyBean the same way as the plain nearby
 * list, and adds a line naming the musicians the user is looking for. Each getView call reuses the
 * recycled row if there is one and fetches its children through BaseViewHolder.get. It then queues
 * the avatar with ImageLoader and writes each text field and the sex icon, so no text from the
 * row's earlier item survives.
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
import com.dorvitra.yuewangmusic.bean.NearbyBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;

import java.util.List;

public class NearbyBandAdapter extends BaseAdapter {

	private Context mContext;
	private List<NearbyBean> list;
	
	public NearbyBandAdapter(Context mContext, List<NearbyBean> list) {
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
		// Position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is null only when the list has no row to recycle; otherwise the old row is
		// refilled in place.
		if (convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_nearby_band, parent,false);
		}
		
		TextView tv_nick_name = BaseViewHolder.get(convertView, R.id.tv_nick_name);
		ImageView iv_sex = BaseViewHolder.get(convertView,R.id.iv_sex);
		TextView tv_fans_count = BaseViewHolder.get(convertView, R.id.tv_fans_count);
		TextView tv_works_count = BaseViewHolder.get(convertView, R.id.tv_works_count);
		TextView tv_gift_count = BaseViewHolder.get(convertView, R.id.tv_gift_count);
		TextView tv_speciality = BaseViewHolder.get(convertView, R.id.tv_speciality);
		TextView tv_distance = BaseViewHolder.get(convertView, R.id.tv_distance);
		TextView tv_find = BaseViewHolder.get(convertView, R.id.tv_find);
		CircleImageView1 iv_avatar = BaseViewHolder.get(convertView, R.id.iv_avatar);
		
		//头像
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(list.get(position).getImage()), iv_avatar,
				MyDisplayImage.getHomeAdsImage());
	
		tv_nick_name.setText(list.get(position).getNick_name());
		// The empty-string join makes the count a String, so setText does not treat an int as a
		// resource id.
		tv_fans_count.setText(""+list.get(position).getFansCount());
		tv_works_count.setText(""+list.get(position).getWorksCount());
		tv_gift_count.setText(""+list.get(position).getGiftCount());
		tv_distance.setText(list.get(position).getDistance());
		tv_speciality.setText(list.get(position).getSpecialty());
		// tv_find is cleared when the user seeks nobody, so a recycled row keeps no old text.
		if (!TextUtils.isEmpty(list.get(position).getFind())) {
			// The fixed prefix is joined to the raw find value as the bean holds it, without
			// trimming.
			tv_find.setText("Ta在寻找的乐手:" + list.get(position).getFind());
		} else {
			tv_find.setText("");
		}
		// equals is called on getSex(), so it must not be null; anything but the matched literal
		// gets the female icon.
		if (list.get(position).getSex().equals("男")) {
			iv_sex.setImageResource(R.drawable.male);
		}else{
			iv_sex.setImageResource(R.drawable.female);
		}
		return convertView;
	}

}
