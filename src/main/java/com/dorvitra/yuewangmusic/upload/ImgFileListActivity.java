package com.dorvitra.yuewangmusic.upload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.constant.Constant;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择图片: the image files in the device's DCIM and Pictures folders. Ticked images are
 * uploaded to the local user's album (file0..fileN). Started with extra "single" true, a tap
 * returns that image's path as result "path" instead.
 */
public class ImgFileListActivity extends BaseActivity implements View.OnClickListener {

	private List<String> listPath = new ArrayList<String>();
	private List<String> listChecked = new ArrayList<String>();
	private boolean single;
	private BaseAdapter adapter;
	private Dialog mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.wall_photo_list2);
		getTitleBar().setTitleText("选择图片");
		getTitleBar().setLogo(R.drawable.button_selector_back);
		getTitleBar().setTitleBarBackground(R.color.black);
		getTitleBar().setTitleTextMargin(10, 0, 0, 0);
		single = getIntent().getBooleanExtra("single", false);
		listPath = listImages();
		TextView tv_upload = (TextView) findViewById(R.id.tv_upload);
		tv_upload.setVisibility(single ? View.GONE : View.VISIBLE);
		tv_upload.setOnClickListener(this);
		GridView mGridView = (GridView) findViewById(R.id.gv_photo_wall);
		adapter = new ImageAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = listPath.get(position);
				if (single) {
					setResult(RESULT_OK, new Intent().putExtra("path", path));
					finish();
				} else {
					if (!listChecked.remove(path)) {
						listChecked.add(path);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Image files under DCIM and Pictures, folders walked in name order.
	 */
	public static List<String> listImages() {
		List<String> list = new ArrayList<String>();
		addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), list);
		addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), list);
		return list;
	}

	private static void addImages(File dir, List<String> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addImages(f, list);
			} else if (f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp)")) {
				list.add(f.getAbsolutePath());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (listChecked.size() == 0) {
			myToast("请选择要上传的照片");
			return;
		}
		AbRequestParams params = new AbRequestParams();
		for (int i = 0; i < listChecked.size(); i++) {
			params.put("file" + i, new File(listChecked.get(i)));
		}
		String url = Constant.BASEURL + Constant.CONTENT + Constant.ADD_PHOTOS + getLocalUserId();
		httpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("result").equals("success")) {
						myToast("上传成功");
						setResult(RESULT_OK);
						finish();
					} else {
						AbToastUtil.showToast(ImgFileListActivity.this, "服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				mLoading = RefreshDialog.createLoadingDialog(ImgFileListActivity.this);
				mLoading.show();
			}

			@Override
			public void onFinish() {
				mLoading.dismiss();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(ImgFileListActivity.this, error.getMessage());
			}
		});
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listPath.size();
		}

		@Override
		public Object getItem(int position) {
			return listPath.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgFileListActivity.this).inflate(R.layout.list_item_photo, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_photo);
			ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			ImageLoader.getInstance().displayImage("file://" + listPath.get(position), iv,
					MyDisplayImage.getHomeAdsImage());
			iv_check.setVisibility(single ? View.GONE : View.VISIBLE);
			iv_check.setImageResource(listChecked.contains(listPath.get(position))
					? R.drawable.list_icn_checkbox_ok : R.drawable.list_icn_checkbox_ok_dis);
			return convertView;
		}
	}
}
