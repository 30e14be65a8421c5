/*
 * Feeds a list of works where each row shows a wide cover image, the author's nick name and the
 * work title over translucent backgrounds, and hit and love counts. Rows are recycled: a new view
 * is inflated only when convertView is null, and each bind looks up the child views again through
 * BaseViewHolder.get and rewrites every field from the UserWorksBean at that position.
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
import com.dorvitra.yuewangmusic.bean.UserWorksBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;

import java.util.List;

public class IndexWorksAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserWorksBean> list;
	/**
	 * Alpha on the 0 to 255 scale for the backgrounds of the nick name and title, so 200 leaves
	 * them about 78 percent opaque.
	 */
	private int alpha_title = 200;
	private int alpha_info = 100;

	public IndexWorksAdapter(Context mContext, List<UserWorksBean> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_index, parent,false);
		}
		final ImageView iv_cover=BaseViewHolder.get(convertView, R.id.iv_cover);
		android.view.ViewGroup.LayoutParams layoutParams = iv_cover.getLayoutParams();
		// The cover spans the screen width and is half as tall: on a 1080 px screen it is 1080 by
		// 540.
		layoutParams.width = CommonUtil.getScreenWidth(mContext);
		layoutParams.height = layoutParams.width/2;
		TextView tv_nick_name = BaseViewHolder.get(convertView, R.id.tv_nick_name);
		// The background alpha is set on every bind, so recycled rows get it as well.
		tv_nick_name.getBackground().setAlpha(alpha_title);
		tv_nick_name.setText(list.get(position).getNick_name());
		TextView tv_work_name = BaseViewHolder.get(convertView, R.id.tv_work_name);
		tv_work_name.setText(list.get(position).getWork_title());
		tv_work_name.getBackground().setAlpha(alpha_title);
		TextView tv_hit_count=BaseViewHolder.get(convertView, R.id.tv_hit_count);
		tv_hit_count.setText(list.get(position).getHits()+"");
		TextView tv_love_count=BaseViewHolder.get(convertView, R.id.tv_love_count);
		tv_love_count.setText(list.get(position).getLoveCount()+"");
		TextView tv_comment_count=BaseViewHolder.get(convertView, R.id.tv_comment_count);
		tv_comment_count.setText(list.get(position).getDistance());
		ImageLoader.getInstance().displayImage(
				MyUtil.parseAvatar(list.get(position).getPath()), iv_cover,
				MyDisplayImage.getHomeAdsImage());

		return convertView;
	}
}
