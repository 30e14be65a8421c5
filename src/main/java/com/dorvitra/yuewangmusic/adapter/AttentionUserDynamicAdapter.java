/*
 * Adapts a feed of followed users' activity in which each item's type picks one of two row kinds:
 * a new work (0) or a photo upload (1). getView inflates the matching layout only when no recycled
 * view is given, keeps its child views in a ViewHolder, then binds the item's fields on every
 * call. Work rows open the play screen from the cover and the user's profile from the avatar.
 * Photo rows split a comma-separated path string into a grid, and tapping a photo opens a
 * full-screen pager at that index. The constructor needs a FindActivity as its context, since it
 * casts it.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.FindActivity;
import com.dorvitra.yuewangmusic.ImagePagerActivity;
import com.dorvitra.yuewangmusic.PlayHomeActivity;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.UserInfoActivity;
import com.dorvitra.yuewangmusic.bean.AttentionUserDynamicBean;
import com.dorvitra.yuewangmusic.bean.UserPhotosBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;

import java.util.ArrayList;
import java.util.List;

public class AttentionUserDynamicAdapter extends BaseAdapter {
	private List<AttentionUserDynamicBean> myList;
	private LayoutInflater mInflater;
	private FindActivity activity;
	/**
	 * These values must match what each bean's getType returns, and ListView accepts only types
	 * from 0 to getViewTypeCount minus one.
	 */
	public static final int DYNAMIC_WORKS = 0;
	public static final int DYNAMIC_PHOTOS = 1;
	private Context context;
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final int RESULT_CODE = 101;

	public AttentionUserDynamicAdapter(Context context,
			List<AttentionUserDynamicBean> myList) {
		// Throws ClassCastException unless the context is a FindActivity; that activity launches
		// the navigation, while context is used for inflating and the image browser.
		this.activity = (FindActivity) context;
		this.context = context;
		this.myList = myList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends to the same list the caller passed in, then redraws the rows.
	 */
	public void addItem(AttentionUserDynamicBean item) {
		myList.add(item);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AttentionUserDynamicBean bean = myList.get(position);
		int type = getItemViewType(position);
		ViewHolder holder = null;
		// With two view types declared, a recycled view comes back only for the same type, so the
		// holder it carries has that type's fields filled.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case DYNAMIC_WORKS:// 新歌
				convertView = mInflater.inflate(
						R.layout.list_item_dynamic_works_find, null);
				holder.iv_avatar = (CircleImageView1) convertView
						.findViewById(R.id.iv_dynamic_avatar);
				holder.tv_nick_name = (TextView) convertView
						.findViewById(R.id.tv_nick_name);
				holder.tv_create_time = (TextView) convertView
						.findViewById(R.id.tv_create_time);
				holder.tv_dynamic_type = (TextView) convertView
						.findViewById(R.id.tv_dynamic_type);
				holder.tv_hits = (TextView) convertView
						.findViewById(R.id.tv_hits);
				holder.iv_cover = (ImageView) convertView
						.findViewById(R.id.iv_cover);
				holder.tv_work_title = (TextView) convertView
						.findViewById(R.id.tv_work_title);
				holder.tv_dynamic_detail = (TextView) convertView
						.findViewById(R.id.tv_dynamic_detail);
				holder.tv_love_count = (TextView) convertView
						.findViewById(R.id.tv_love_count);
				holder.tv_comment_count = (TextView) convertView
						.findViewById(R.id.tv_comment_count);
				break;
			case DYNAMIC_PHOTOS:
				convertView = mInflater.inflate(
						R.layout.list_item_dynamic_photo_find, null);
				holder.iv_avatar_photo = (CircleImageView1) convertView
						.findViewById(R.id.iv_dynamic_avatar);
				holder.tv_nick_name_photo = (TextView) convertView
						.findViewById(R.id.tv_nick_name);
				holder.tv_create_time_photo = (TextView) convertView
						.findViewById(R.id.tv_create_time);
				holder.tv_dynamic_type_photo = (TextView) convertView
						.findViewById(R.id.tv_dynamic_type);
				holder.gv_dynamic_photo = (GridView) convertView
						.findViewById(R.id.gv_dynamic_photo);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs on every call, including recycled views, and click listeners are replaced
		// each time so they capture the bean of the current position.
		switch (type) {
		case DYNAMIC_WORKS:
			ImageLoader.getInstance().displayImage(
					MyUtil.parseAvatar(bean.getAvatar()), holder.iv_avatar,
					MyDisplayImage.getHomeAdsImage());
			holder.tv_create_time.setText(bean.getCreatetime());
			holder.tv_nick_name.setText(bean.getNick_name());
			holder.tv_work_title.setText(bean.getWork_title());
			holder.tv_dynamic_detail.setText(bean.getDetail());
			holder.tv_dynamic_type.setText("发行了一首新歌");
			// The cover is loaded with the image loader's default options, unlike the avatar.
			ImageLoader.getInstance().displayImage(
					MyUtil.parseAvatar(bean.getCover()), holder.iv_cover);
			// Joining with an empty string turns each count into text for display.
			holder.tv_hits.setText(bean.getHits() + "");
			holder.tv_love_count.setText(bean.getLoveCount() + "");
			holder.tv_comment_count.setText(bean.getCommentCount() + "");
			holder.iv_cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("works_id", bean.getWorks_id());
					CommonUtil.gotoActivityWithData(activity,
							PlayHomeActivity.class, bundle, false);
				}
			});
			holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("user_id", bean.getUsers_id());
					CommonUtil.gotoActivityWithData(activity,
							UserInfoActivity.class, bundle, false);
				}
			});
			break;
		case DYNAMIC_PHOTOS:
			ImageLoader.getInstance().displayImage(
					MyUtil.parseAvatar(bean.getAvatar()),
					holder.iv_avatar_photo, MyDisplayImage.getHomeAdsImage());
			holder.tv_nick_name_photo.setText(bean.getNick_name());
			holder.tv_create_time_photo.setText(bean.getCreatetime());

			List<UserPhotosBean> listPhotos = new ArrayList<UserPhotosBean>();
			// E.g. "a.jpg,b.jpg" gives two entries; the grid gets the raw paths, while the array
			// is rewritten in place through parseAvatar for the pager. An empty string still
			// splits into one element, so the row reports one photo.
			final String[] paths = bean.getPath().split(",");
			for (int i = 0; i < paths.length; i++) {
				UserPhotosBean photoBean = new UserPhotosBean();
				photoBean.setPath(paths[i]);
				listPhotos.add(photoBean);
				paths[i] = MyUtil.parseAvatar(paths[i]);
			}
			// Three paths give "上传了3张新照片".
			holder.tv_dynamic_type_photo.setText("上传了" + paths.length + "张新照片");
			PhotoGridAdapter adapter = new PhotoGridAdapter(
					context, listPhotos);
			holder.gv_dynamic_photo.setAdapter(adapter);
			holder.gv_dynamic_photo
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The grid position indexes the same paths array, so the pager opens
							// at the tapped photo.
							imageBrowser(position, paths);
						}
					});
			holder.iv_avatar_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("user_id", bean.getUsers_id());
					CommonUtil.gotoActivityWithData(activity,
							UserInfoActivity.class, bundle, false);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * Hands ImagePagerActivity the full URL array under "image_urls" and the start index under
	 * "image_index".
	 */
	private void imageBrowser(int position, String[] urls) {
		Intent intent = new Intent(this.context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The type is read straight from the bean and logged on each call; getView uses it both to
		// inflate and to bind.
		int type = myList.get(position).getType();
		Log.e("TYPE:", "" + type);
		return type;
	}

	/**
	 * Holds fields for both layouts; only the set for the inflated type is filled, and the rest
	 * stay null.
	 */
	static class ViewHolder {
		private TextView tvTimeTip;
		// 新歌
		private CircleImageView1 iv_avatar;
		private ImageView iv_cover;
		private TextView tv_nick_name;
		private TextView tv_work_title;
		private TextView tv_dynamic_detail;
		private TextView tv_create_time;
		private TextView tv_hits;
		private TextView tv_dynamic_type;
		private TextView tv_love_count;
		private TextView tv_comment_count;
		// 照片
		private CircleImageView1 iv_avatar_photo;
		private TextView tv_nick_name_photo;
		private TextView tv_create_time_photo;
		private TextView tv_dynamic_type_photo;
		private GridView gv_dynamic_photo;
	}
}
