/*
 * Shows a photo grid with an edit mode in which photos can be marked for deletion. typeList holds
 * a Checked or UnChecked state for each position, and listDelete collects the user_pics_id of each
 * checked photo. changeCheck keeps the two in step, and leaving edit mode through changeEdit
 * resets both. The caller reads the collected ids through getDeleteList.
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

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter2 extends BaseAdapter {

	public enum Type{
		Checked,
		UnChecked
	}
	
	private Context mContext;
	private List<UserPhotosBean> listPhotos;
	private boolean edit = false;
	private boolean checked = false;
	/**
	 * Index-aligned with listPhotos but filled only by initData at construction. A position added
	 * to listPhotos later has no entry, and typeList.get on it throws IndexOutOfBoundsException.
	 */
	private List<Type> typeList = new ArrayList<PhotoGridAdapter2.Type>();
	/**
	 * Ids are kept in the order they were checked.
	 */
	private ArrayList<String> listDelete = new ArrayList<String>();
	
	public PhotoGridAdapter2(Context mContext, List<UserPhotosBean> listPhotos) {
		super();
		this.mContext = mContext;
		this.listPhotos = listPhotos;
		initData();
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
	 * Leaving edit mode empties listDelete and marks every position UnChecked, so the next edit
	 * session starts with nothing selected; entering edit mode keeps the state as it is.
	 */
	public void changeEdit(){
		if (edit) {
			edit = false;
			//清空
			listDelete.clear();
			for(int i = 0;i<typeList.size();i++){
				typeList.set(i, Type.UnChecked);
			}
		}else{
			edit = true;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles one position and keeps listDelete in step. For example, checking 2 then 0 gives
	 * [id2, id0], and unchecking 2 leaves [id0]; remove(Object) drops the first equal id.
	 */
	public void changeCheck(int position){
		if (typeList.get(position) == Type.Checked) {
			typeList.set(position, Type.UnChecked);
			listDelete.remove(listPhotos.get(position).getUser_pics_id());
		}else{
			typeList.set(position, Type.Checked);
			listDelete.add(listPhotos.get(position).getUser_pics_id());
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, so later calls to changeCheck or changeEdit show through it.
	 */
	public List<String> getDeleteList(){
		return listDelete;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_photo, parent,false);
		}
		ImageView iv = BaseViewHolder.get(convertView, R.id.iv_photo);
		ImageView iv_check = BaseViewHolder.get(convertView, R.id.iv_check);
		
		if (edit) {//编辑模式
			iv_check.setVisibility(View.VISIBLE);
		}else{
			iv_check.setVisibility(View.GONE);
		}
		
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		layoutParams.width = (CommonUtil.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 5)) * 1/3 ;
		layoutParams.height = layoutParams.width ;
		iv.setLayoutParams(layoutParams);
		
		ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(listPhotos.get(position).getPath()), iv,
				MyDisplayImage.getHomeAdsImage());

		// The checkbox image is only chosen in edit mode; outside it, iv_check is GONE and its
		// image does not matter.
		if (edit) {
			if( typeList.get(position) == Type.Checked ){
				iv_check.setImageResource(R.drawable.list_icn_checkbox_ok);
			} else if( typeList.get(position) == Type.UnChecked ){
				iv_check.setImageResource(R.drawable.list_icn_checkbox_ok_dis);
			} else {
				iv_check.setImageResource(R.drawable.list_icn_checkbox_ok_dis);
			}
		} 
		
		return convertView;
	}

	/**
	 * Called from the constructor. Calling it again appends a second set of entries instead of
	 * resetting the list.
	 */
	public void initData() {
		for (int i = 0; i <listPhotos.size(); i++) {
			typeList.add( Type.UnChecked );
		}
	}
}
