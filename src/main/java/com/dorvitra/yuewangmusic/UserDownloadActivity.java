/*
 * Lists the file names found in the music directory named by MyApplication.musicPath and opens
 * PlayLocalActivity for the tapped file. The list is filled once during onCreate by
 * get_download_song. There is no paging, so the footer callback does nothing.
 */
package com.dorvitra.yuewangmusic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.dorvitra.yuewangmusic.adapter.UserDownloadAdapter;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.base.MyApplication;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class UserDownloadActivity extends BaseActivity implements View.OnClickListener,AbPullToRefreshView.OnFooterLoadListener{
	private AbTitleBar mAbTitleBar = null;
	private ListView lv_download;
	private UserDownloadAdapter adapter;
	/**
	 * Holds bare file names, not paths; the full path is rebuilt when a row is tapped.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	
	public static final int LOCAL=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_user_download);
		initTitle();
		initView();
		initListener();
	}
	private void initTitle() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("我的下载");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}
	
	private void initView(){
		lv_download = (ListView) findViewById(R.id.lv_download);
		get_download_song();
	}
	private void initListener(){
		lv_download.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The part of the name before the first "-" is passed as works_id, so
				// "123-song.mp3" gives "123". A name without "-" passes the whole name.
				bundle.putString("local_path", MyApplication.musicPath+File.separator+mList.get(position));
				bundle.putString("works_id", mList.get(position).split("-")[0]);
				CommonUtil.gotoActivityWithData(UserDownloadActivity.this, PlayLocalActivity.class, bundle, false);
			}
		});
	}
	/*******************************************************************************
	 * name : get_download_song describe :获取本地下载歌曲
	 ******************************************************************************/
	private void get_download_song() {
		// If no file array comes back, mList stays empty, and the adapter is still set, so the
		// screen shows an empty list. Rows follow the order of the returned array.
		File[] files = FileUtil.getListFile(MyApplication.musicPath);
		if(files != null){
			for(int i = 0 ; i < files.length ; i ++){
				mList.add(files[i].getName());
			}
		}
		adapter = new UserDownloadAdapter(this,mList);
		lv_download.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
	}
}
