/*
 * Shows a user's photos as square cells of list_item_photo, each sized to a third of the screen
 * width minus a small margin. A single flag, toggled by changeChecked, shows or hides the check
 * overlay on all cells at once. The toggle calls notifyDataSetChanged so that the visible cells
 * are rebound.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.bean.UserPhotosBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserPhotosBean> listPhotos;
	/**
	 * Shared by all cells; there is no per-photo selection here.
	 */
	private boolean checked = false;
	
	public PhotoGridAdapter(Context mContext, List<UserPhotosBean> listPhotos) {
		super();
		this.mContext = mContext;
		this.listPhotos = listPhotos;
	}

	@Override
	public int getCount() {
		return listPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return listPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Flips checked and has the grid rebind its cells so that the overlay visibility follows.
	 */
	public void changeChecked(){
		if (checked) {
			checked = false;
		}else{
			checked = true;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_photo, parent,false);
		}
		
		ImageView iv = BaseViewHolder.get(convertView, R.id.iv_photo);
		ImageView iv_check = BaseViewHolder.get(convertView, R.id.iv_check);
		
		if (checked) {
			iv_check.setVisibility(View.VISIBLE);
		}else{
			iv_check.setVisibility(View.GONE);
		}
		
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		// Multiplying by 1 before the integer division by 3 truncates. With a width of 1080 and
		// dip2px returning 15: (1080-15)=1065, and 1065/3 = 355.
		layoutParams.width = (CommonUtil.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 5)) * 1/3 ;
		// Height copies width, so each cell is square.
		layoutParams.height = layoutParams.width ;
		iv.setLayoutParams(layoutParams);
		
		// The path goes through MyUtil.parseAvatar and is loaded into the cell with the same
		// display options the other lists use.
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(listPhotos.get(position).getPath()), iv,
				MyDisplayImage.getHomeAdsImage());
		
		return convertView;
	}

}
