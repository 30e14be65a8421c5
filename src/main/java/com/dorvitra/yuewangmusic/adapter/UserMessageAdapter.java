/*
 * Binds a list of MyMessageBean to rows with avatar, nickname, message text and creation time.
 * Rows are inflated only when no view is recycled, and child views are fetched through
 * BaseViewHolder.get on every bind. The message text goes through SmileUtils.getSmiledText, so the
 * TextView receives a Spannable rather than the raw string.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.bean.MyMessageBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.util.SmileUtils;
import com.dorvitra.yuewangmusic.view.CircleImageView1;

import java.util.List;

public class UserMessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyMessageBean> listMessage;
	
	public UserMessageAdapter(Context mContext, List<MyMessageBean> listMessage) {
		this.mContext = mContext;
		this.listMessage = listMessage;
	}

	@Override
	public int getCount() {
		return listMessage.size();
	}

	@Override
	public Object getItem(int position) {
		return listMessage.get(position);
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
					R.layout.list_item_message, parent, false);
		}		
		TextView tv_nick_name = BaseViewHolder.get(convertView, R.id.tv_nick_name);
		TextView tv_message = BaseViewHolder.get(convertView, R.id.tv_message);
		TextView tv_createtime = BaseViewHolder.get(convertView, R.id.tv_createtime);
		
		CircleImageView1 iv_avatar = BaseViewHolder.get(convertView, R.id.iv_avatar);
		
		// The avatar path goes through MyUtil.parseAvatar and loads with the home-ads display
		// options.
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(listMessage.get(position).getImage()), iv_avatar,MyDisplayImage.getHomeAdsImage());
		tv_nick_name.setText(listMessage.get(position).getNick_name());
		
		// getSmiledText turns the raw content into a Spannable using mContext, and setText keeps
		// whatever spans it added.
		Spannable span = SmileUtils.getSmiledText(mContext, listMessage.get(position).getContent());
        tv_message.setText(span);	
		tv_createtime.setText(listMessage.get(position).getCreatetime());	
			
		return convertView;
	}
}
