/*
 * Fills a grid with one cell per GiftBean, showing the gift's image loaded by ImageLoader from its
 * parsed path, its name, and its price followed by a fixed currency word. Cells are recycled: a
 * view is inflated only when convertView is null, and each bind finds its child views through
 * BaseViewHolder.get.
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
import com.dorvitra.yuewangmusic.bean.GiftBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.MyUtil;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<GiftBean> listGift;

	public GiftGridAdapter(Context mContext, List<GiftBean> listGift) {
		this.mContext = mContext;
		this.listGift = listGift;
	}

	@Override
	public int getCount() {
		return listGift.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	public String[] img_text = {"转账", "余额宝","手机充值","信用卡还款", "淘宝电影","彩票","当面付","亲密付","机票"};
	public int[] imgs = { R.drawable.app_transfer, R.drawable.app_fund,R.drawable.app_phonecharge,
			R.drawable.app_creditcard, R.drawable.app_movie,R.drawable.app_lottery,R.drawable.app_facepay,R.drawable.app_close,R.drawable.app_plane};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false gives the cell the grid's layout
			// params without adding it; the grid adds it itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_gift, parent,false);
		}
		TextView tv=BaseViewHolder.get(convertView, R.id.tv_item);
		ImageView iv=BaseViewHolder.get(convertView, R.id.iv_item);
		TextView tv_price=BaseViewHolder.get(convertView, R.id.tv_price);
		ImageLoader.getInstance().displayImage(
				MyUtil.parseAvatar(listGift.get(position).getGift_image()), iv,
				MyDisplayImage.getHomeAdsImage());
		tv.setText(listGift.get(position).getGift_name());
		// Appending to the number turns it into text, so a price of 50 shows as 50 followed by the
		// suffix.
		tv_price.setText(listGift.get(position).getPrice()+"乐王币");
		return convertView;
	}
}
