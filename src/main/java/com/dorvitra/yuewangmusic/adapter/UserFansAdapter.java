/*
 * Shows a list of followers, each row giving the avatar, nickname, signature and a sex icon from a
 * FansBean. Rows reuse convertView, and their child views are looked up through
 * BaseViewHolder.get. Each bind sets every field again, so a recycled row keeps no text or icon
 * from its last use.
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
import com.dorvitra.yuewangmusic.bean.FansBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;

import java.util.List;

public class UserFansAdapter extends BaseAdapter {

    private Context mContext;
    private List<FansBean> listFans;

    public UserFansAdapter(Context context,List<FansBean> listFans){
        this.mContext = context;
        this.listFans = listFans;
    }

    @Override
    public int getCount() {
        return listFans.size();
    }

    @Override
    public Object getItem(int position) {
        return listFans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fans,parent,false);
        }
        TextView tv_nick_name = BaseViewHolder.get(convertView, R.id.tv_nick_name);
        ImageView iv_sex = BaseViewHolder.get(convertView, R.id.iv_sex);
        TextView tv_sign = BaseViewHolder.get(convertView, R.id.tv_sign);
        CircleImageView1 iv_avatar = BaseViewHolder.get(convertView, R.id.iv_avatar);

        // The avatar path is resolved by MyUtil.parseAvatar and loaded with the shared display
        // options from MyDisplayImage.getHomeAdsImage.
        ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(listFans.get(position).getImage()), iv_avatar, MyDisplayImage.getHomeAdsImage());
        tv_nick_name.setText(listFans.get(position).getNick_name());
        // An empty or null signature shows fixed placeholder text instead.
        if (!TextUtils.isEmpty(listFans.get(position).getSign())){
            tv_sign.setText(listFans.get(position).getSign());
        }else {
            tv_sign.setText("Ta还没有留下签名");
        }
        // Only the exact value "男" gets the male icon; any other value, including an empty string,
        // gets the female icon.
        if (listFans.get(position).getSex().equals("男")){
            iv_sex.setImageResource(R.drawable.male);
        }else {
            iv_sex.setImageResource(R.drawable.female);
        }

        return convertView;
    }

}
