/*
 * Feeds user activity entries to a list view using two row layouts, chosen by each bean's getType:
 * a released-work row (0) and a photo-upload row (1). getView builds and caches a ViewHolder for
 * the chosen layout only when no recycled view is passed in, then binds text and images through
 * Universal Image Loader. A tap on a work cover either opens PlayHomeActivity or returns the work
 * id to the caller, depending on the host activity's "request_code" extra. A tap on a photo opens
 * ImagePagerActivity at that photo. The constructor casts its context, so the host must be a
 * UserDynamicActivity.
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
import com.dorvitra.yuewangmusic.ImagePagerActivity;
import com.dorvitra.yuewangmusic.PlayHomeActivity;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.UserDynamicActivity;
import com.dorvitra.yuewangmusic.bean.UserDynamicBean;
import com.dorvitra.yuewangmusic.bean.UserPhotosBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;

import java.util.ArrayList;
import java.util.List;

public class UserDynamicAdapter extends BaseAdapter {

    /**
     * The same object as context, cast once so cover clicks can read its intent, set its result
     * and finish it.
     */
    private UserDynamicActivity activity;
    private Context context;  
    private List<UserDynamicBean> myList;  
   
    private LayoutInflater mInflater;
    /**
     * These values are what getType returns and what getItemViewType hands the list view, which
     * keeps a separate recycling pool per type in the range 0 to getViewTypeCount()-1.
     */
    public static final int DYNAMIC_WORKS = 0;
    public static final int DYNAMIC_PHOTOS = 1;

    /**
     * Sent with a "work_id" extra when a cover tap hands a work back to the calling activity.
     */
    public static final int RESULT_CODE = 101;
    /**
     * Compared with the host intent's "request_code" extra to decide between opening the player
     * and returning a result.
     */
    private static final int REQUEST_CODE_MINE = 3;
    public static final String KEY = "key";
    public static final String VALUE = "value";
   
    public UserDynamicAdapter(Context context, List<UserDynamicBean> resource) {
    	activity = (UserDynamicActivity) context;
        this.context = context;  
        this.myList = resource;  
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }

    /**
     * Appends to the list passed to the constructor, the same list the caller holds, then redraws.
     */
    public void addItem(UserDynamicBean msg){
        myList.add(msg);
        notifyDataSetChanged();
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
		final UserDynamicBean bean = myList.get(position);
        // The list view recycles a view only into rows of the same type, so a reused convertView's
        // holder has the fields of this layout filled.
        int type = getItemViewType(position);
        ViewHolder holder=null;  
        if (convertView == null) {
        	holder = new ViewHolder();
        	switch (type) {
			case DYNAMIC_WORKS:
        		convertView = mInflater.inflate(R.layout.list_item_dynamic_works_find, null);
                holder.iv_avatar = (CircleImageView1) convertView.findViewById(R.id.iv_dynamic_avatar);
                holder.tv_nick_name = (TextView)convertView.findViewById(R.id.tv_nick_name);
                holder.tv_create_time = (TextView)convertView.findViewById(R.id.tv_create_time);
                holder.tv_dynamic_type = (TextView)convertView.findViewById(R.id.tv_dynamic_type);
                holder.tv_hits = (TextView)convertView.findViewById(R.id.tv_hits);
                holder.iv_cover = (ImageView)convertView.findViewById(R.id.iv_cover);
                holder.tv_work_title = (TextView)convertView.findViewById(R.id.tv_work_title);
                holder.tv_dynamic_detail = (TextView)convertView.findViewById(R.id.tv_dynamic_detail);
                holder.tv_love_count = (TextView)convertView.findViewById(R.id.tv_love_count);
                holder.tv_comment_count = (TextView)convertView.findViewById(R.id.tv_comment_count);
				break;

			case DYNAMIC_PHOTOS:
	    		convertView = mInflater.inflate(R.layout.list_item_dynamic_photo_find, null);
	            holder.iv_avatar_photo = (CircleImageView1) convertView.findViewById(R.id.iv_dynamic_avatar);
	            holder.tv_nick_name_photo = (TextView)convertView.findViewById(R.id.tv_nick_name);
	            holder.tv_create_time_photo = (TextView)convertView.findViewById(R.id.tv_create_time);
	            holder.tv_dynamic_type_photo = (TextView)convertView.findViewById(R.id.tv_dynamic_type);
	            holder.gv_dynamic_photo = (GridView) convertView.findViewById(R.id.gv_dynamic_photo);
				break;
			default:
				break;
			}

            // Storing the holder lets later reuses of this view skip the findViewById lookups.
            convertView.setTag(holder);
        }else {

            holder = (ViewHolder)convertView.getTag();  
        }

        switch (type) {
		case DYNAMIC_WORKS:
			// Avatar paths are resolved to URLs by MyUtil.parseAvatar and use the display options
			// from MyDisplayImage.getHomeAdsImage.
			ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(bean.getAvatar()), holder.iv_avatar, MyDisplayImage.getHomeAdsImage());
            holder.tv_create_time.setText(bean.getCreatetime());
            holder.tv_nick_name.setText(bean.getNick_name());
            holder.tv_work_title.setText(bean.getWork_title());
            holder.tv_dynamic_detail.setText(bean.getDetail());
            holder.tv_dynamic_type.setText("发行了一首新歌");
            ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(bean.getCover()), holder.iv_cover);
            // The counts are built into strings first; an int passed straight to setText would be
            // read as a string resource id.
            holder.tv_hits.setText(new StringBuilder().append(bean.getHits()).toString());
            holder.tv_love_count.setText(new StringBuilder().append(bean.getLoveCount()).toString());
            holder.tv_comment_count.setText(new StringBuilder().append(bean.getCommentCount()).toString());
            holder.iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request code defaults to 0 when missing. A value of 3 opens
                    // PlayHomeActivity with a "works_id" bundle. Any other value returns the id as
                    // "work_id" with RESULT_CODE and closes the host.
                    if (activity.getIntent().getIntExtra("request_code",0) == REQUEST_CODE_MINE){
                        Bundle bundle = new Bundle();
                        bundle.putString("works_id",bean.getWorks_id());
                        CommonUtil.gotoActivityWithData(activity, PlayHomeActivity.class,bundle,false);
                    }else {
                        Intent data = new Intent();
                        data.putExtra("work_id",bean.getWorks_id());
                        activity.setResult(RESULT_CODE,data);
                        activity.finish();
                    }
                }
            });
			break;

		case DYNAMIC_PHOTOS:
			ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(bean.getAvatar()), holder.iv_avatar_photo);
            holder.tv_nick_name_photo.setText(bean.getNick_name());
            holder.tv_create_time_photo.setText(bean.getCreatetime());
            // The path field is a comma-separated list, e.g. "a.jpg,b.jpg" gives two grid items
            // and the label count 2; an empty string splits to one empty element, so the count is
            // 1.
            List<UserPhotosBean> listPhotos = new ArrayList<UserPhotosBean>();
            final String[] paths = bean.getPath().split(",");
			for (int i=0;i<paths.length;i++) {
                UserPhotosBean photoBean = new UserPhotosBean();
                photoBean.setPath(paths[i]);
                listPhotos.add(photoBean);
				// The array is rewritten in place with resolved URLs for the image pager, while
				// the grid beans keep the raw paths.
				paths[i] = MyUtil.parseAvatar(paths[i]);
			}
            holder.tv_dynamic_type_photo.setText("上传了"+paths.length+"张新照片");
			// A new grid adapter is built on every bind because a recycled row may now show
			// another entry's photos.
			PhotoGridAdapter adapter = new PhotoGridAdapter(context, listPhotos);
			holder.gv_dynamic_photo.setAdapter(adapter);
            holder.gv_dynamic_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position indexes the same array, so tapping the second photo opens
                    // the pager at index 1 of the resolved URLs.
                    imageBrowser(position, paths);
                }
            });
			break;

		default:
			break;
		}

        return convertView;
    }

    /**
     * Passes the whole URL array with a start index, so the pager can swipe through all photos of
     * the entry.
     */
    private void imageBrowser(int position, String[] urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * Returns the bean's type unchanged, which decides both the layout and the binding branch in
     * getView, and logs it on every call.
     */
    @Override
    public int getItemViewType(int position) {
        UserDynamicBean msg = myList.get(position);
        int type = msg.getType();
        Log.e("TYPE:", ""+type);
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A single holder class for both layouts; for a given view only the fields of its own layout
     * are set, and the others stay null.
     */
    static class ViewHolder {
        private TextView tvTimeTip;
        private CircleImageView1 iv_avatar;
        private TextView tv_nick_name;
        private TextView tv_create_time;
        private TextView tv_dynamic_type;
        private TextView tv_hits;
        private ImageView iv_cover;
        private TextView tv_work_title;
        private TextView tv_dynamic_detail;
        private TextView tv_love_count;
        private TextView tv_comment_count;
        private CircleImageView1 iv_avatar_photo;
        private TextView tv_nick_name_photo;
        private TextView tv_create_time_photo;
        private TextView tv_dynamic_type_photo;
        private GridView gv_dynamic_photo;
	}

}
