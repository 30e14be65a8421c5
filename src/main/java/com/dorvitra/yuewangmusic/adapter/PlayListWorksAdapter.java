/*
 * Binds the works of a playlist to list_item_playlist_works rows that show a cover, title, author
 * nickname and love, comment and hit counts. Rows use a ViewHolder: the first inflation looks up
 * the six child views once and stores them in the row's tag. Recycled rows get them back from that
 * tag, which avoids repeated findViewById calls.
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
import com.dorvitra.yuewangmusic.bean.PlayListWorksBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.MyUtil;

import java.util.List;

public class PlayListWorksAdapter extends BaseAdapter {

	private Context mContext;
	private List<PlayListWorksBean> listWorks;
	
	public PlayListWorksAdapter(Context mContext, List<PlayListWorksBean> list) {
		super();
		this.mContext = mContext;
		this.listWorks = list;
	}

	@Override
	public int getCount() {
		return listWorks.size();
	}

	@Override
	public Object getItem(int position) {
		return listWorks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		// A null convertView means a new row, so the holder is built here; otherwise the row
		// already carries one.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_playlist_works, parent, false);
			holder.iv_cover  = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_work_title);
			holder.tv_nick_name = (TextView) convertView.findViewById(R.id.tv_nick_name);
			holder.tv_love_count = (TextView) convertView.findViewById(R.id.tv_love_count);
			holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.tv_hit_count = (TextView) convertView.findViewById(R.id.tv_hit_count);
			
			// The else branch depends on this tag; a recycled row without it would yield a null
			// holder and fail on the first field access.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		System.out.println("!!!!!!!!!!!!!"+listWorks.get(position).getPath());
		// The cover path is passed through MyUtil.parseAvatar and loaded into the holder's cover
		// view by ImageLoader.
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(listWorks.get(position).getPath()), holder.iv_cover,
				MyDisplayImage.getHomeAdsImage());
		
		holder.tv_title.setText(listWorks.get(position).getWork_title());
		holder.tv_nick_name.setText(listWorks.get(position).getNick_name());
		// The "" join turns each count into a String, so setText does not treat an int as a
		// resource id.
		holder.tv_love_count.setText(""+listWorks.get(position).getLoveCount());
		holder.tv_comment_count.setText(""+listWorks.get(position).getCommentCount());
		holder.tv_hit_count.setText(""+listWorks.get(position).getHits());
		
		return convertView;
	}

	/**
	 * Declared static so that it keeps no reference to the adapter; it only caches the row's child
	 * views.
	 */
	static class ViewHolder {
		ImageView iv_cover;
		TextView tv_title;
		TextView tv_nick_name;
		TextView tv_love_count;
		TextView tv_comment_count;
		TextView tv_hit_count;
	}
}
