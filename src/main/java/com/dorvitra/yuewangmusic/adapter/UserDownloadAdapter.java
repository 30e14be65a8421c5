/*
 * Lists downloaded song files, each row with a collapsible panel opened by a "more" icon and a
 * delete action. A parallel typeList holds each row's open or closed state by index, so it must
 * stay the same length as list. The constructor fills it through initData. Every click changes an
 * entry and then calls notifyDataSetChanged, which redraws the rows from both lists.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.base.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserDownloadAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> list;
    /**
     * Expanded state per row, indexed the same as list; getView reads it by position, so a shorter
     * list here throws.
     */
    private List<Type> typeList = new ArrayList<Type>();
    public enum Type {Show,NotShow}

    public UserDownloadAdapter(Context context,List<String> list){
        this.mContext = context;
        this.list = list;
        initData();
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
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_download,parent,false);
        }
        TextView tv_song_name = BaseViewHolder.get(convertView, R.id.tv_song_name);
        LinearLayout linearLayout = BaseViewHolder.get(convertView, R.id.layout_other);
        LinearLayout deleteLinearLayout = BaseViewHolder.get(convertView, R.id.item_delete);
        ImageView iv_more = BaseViewHolder.get(convertView, R.id.iv_more);

        String path = list.get(position);

        // The title is the text after the first dash, e.g. "Artist-Song.mp3" shows "Song.mp3";
        // with no dash indexOf gives -1, so the whole name is shown.
        tv_song_name.setText(path.substring(path.indexOf("-")+1,path.length()));

        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only this row's state; the redraw then shows or hides its panel in the
                // visibility branch below.
                if (typeList.get(position) == Type.Show){
                    typeList.set(position,Type.NotShow);
                }else {
                    typeList.set(position,Type.Show);
                }
                notifyDataSetChanged();
            }
        });

        if (typeList.get(position) == Type.Show){
            linearLayout.setVisibility(View.VISIBLE);
        }else {
            linearLayout.setVisibility(View.GONE);
        }

        deleteLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeList.set(position,Type.NotShow);
                // Entries are file names relative to MyApplication.musicPath, so the full path is
                // that folder plus the separator plus the entry.
                File file = new File(MyApplication.musicPath + File.separator + list.get(position));
                if (file.exists()){
                    file.delete();
                }
                // The entry is removed from the list even when no file existed on disk.
                list.remove(position);
                // keep the expand state list aligned with the file list
                typeList.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Adds one collapsed state per list entry, so every row starts closed.
     */
    public void initData(){
        for (String data : list) {
            typeList.add(Type.NotShow);
        }
    }

}
