/*
 * Binds a list of UserGiftBean to rows showing the sender's avatar, nickname, sex icon and gift
 * image. Rows are inflated only when no view is recycled, and BaseViewHolder.get fetches child
 * views by id on every bind. No click handling or state lives here; the adapter just reads the
 * list it was given.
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
import com.dorvitra.yuewangmusic.bean.UserGiftBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;

import java.util.List;

public class UserGiftsAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserGiftBean> listGifts;
	
	public UserGiftsAdapter(Context mContext, List<UserGiftBean> listGifts) {
		this.mContext = mContext;
		this.listGifts = listGifts;
	}

	@Override
	public int getCount() {
		return listGifts.size();
	}

	@Override
	public Object getItem(int position) {
		return listGifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the list index.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_user_gifts, parent, false);
		}		
		TextView tv_nick_name = BaseViewHolder.get(convertView, R.id.tv_nick_name);
		ImageView iv_sex = BaseViewHolder.get(convertView, R.id.iv_sex);
		ImageView iv_gift = BaseViewHolder.get(convertView, R.id.iv_gift);
		CircleImageView1 iv_avatar = BaseViewHolder.get(convertView, R.id.iv_avatar);
		
		// The avatar loads without display options, while the gift image below uses the home-ads
		// options.
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(listGifts.get(position).getImage()), iv_avatar);
		tv_nick_name.setText(listGifts.get(position).getNick_name());
		
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(listGifts.get(position).getGift_image()), iv_gift,MyDisplayImage.getHomeAdsImage());
		// Only the exact value 男 selects the male icon; any other value, including an empty
		// string, shows the female icon.
		if(listGifts.get(position).getSex().equals("男")){
			iv_sex.setImageResource(R.drawable.male);
		}else{
			iv_sex.setImageResource(R.drawable.female);
		}	
		return convertView;
	}
}
