/*
 * Shows the user's photo album in a grid. A title-bar button toggles between browse mode, where a
 * tap opens a full-screen pager, and edit mode, where a tap toggles a photo's selection for
 * deletion. request_photos rebuilds mList, urlList, the urls array and a new adapter on every
 * fetch. It runs at start, after any return from the image picker, and after a successful delete.
 * Delete collects the selected ids from the adapter, sends them in the URL, then refetches and
 * leaves edit mode. Each request creates mLoading in its onStart, so only one dialog belongs to
 * the latest request.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.PhotoGridAdapter2;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.UserPhotosBean;
import com.dorvitra.yuewangmusic.bean.UserWorksBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.upload.ImgFileListActivity;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 我的相册
 */
public class UserPhotosActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * titlbar控件
	 */
	private AbTitleBar mAbTitleBar = null;
	private Button edit_Btn;
	private TextView tv_delete;
	private TextView tv_upload;
	private GridView mGridView = null;

	private PhotoGridAdapter2 adapter;
	
	/**
	 * Matched in onActivityResult to refetch the album after the picker returns.
	 */
	public static final int REQUEST_CODE_CHOOSE_IMAGE = 1;
	private String user_id;
	/**
	 * mList and urlList are filled in the same loop, so index i of the grid, of mList and of urls
	 * always refers to the same photo.
	 */
	private List<UserPhotosBean> mList = new ArrayList<UserPhotosBean>();
	private List<UserWorksBean> mNewList = new ArrayList<UserWorksBean>();
	private List<String> urlList=new ArrayList<String>();
	
	private Dialog mLoading;
	
	/**
	 * Decides what a grid tap does. It is kept in step with the button text, which bar is visible
	 * and the adapter's own mode through changeEdit.
	 */
	private boolean edit=false;
	/**
	 * Null until the first successful fetch, then replaced as a whole array on each refetch.
	 */
	private String[] urls;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.wall_photo_list2);
		user_id=getLocalUserId();
		initTitle();
		initView();
		initListener();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		mAbTitleBar = getTitleBar();

		//TitleBar右侧RegBtn控件初始化
		View regView = mInflater.inflate(R.layout.layout_title_right, null);
		edit_Btn = (Button) regView.findViewById(R.id.regBtn);
		edit_Btn.setBackgroundResource(R.color.black);
		edit_Btn.setText(R.string.photo_edit);
		edit_Btn.setOnClickListener(this);	
		mAbTitleBar.setTitleText(R.string.my_photo);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);	
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.addRightView(regView);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}
	
	private void initView(){
		mGridView=(GridView)findViewById(R.id.gv_photo_wall);
		tv_upload=(TextView)findViewById(R.id.tv_upload);
		tv_delete=(TextView)findViewById(R.id.tv_delete);
		request_photos();
	}
	
	private void initListener(){
		tv_upload.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In browse mode the grid position is passed as the pager's start index into urls.
				// This is valid because urls is built in mList order.
				if(!edit)
					imageBrowser(position, urls);
				else
					adapter.changeCheck(position);
			}
		});
	}
	
	public void request_photos(){
		AbRequestParams params = new AbRequestParams();
		
		String url="http://203.0.113.1/Dorvitra/app/users/photo/"+user_id;
		httpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						AbLogUtil.i("userphotos", content);
						Gson gson = new Gson();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getString("result").equals("success")) {
								// Clearing first makes a refetch replace the album instead of
								// appending a second copy.
								mList.clear();
								urlList.clear();
								JSONArray resultObjectArray_photo_list = jsonObject
										.getJSONArray("photoList");
								for (int i = 0; i < resultObjectArray_photo_list.length(); i++) {
									JSONObject jo = resultObjectArray_photo_list
											.getJSONObject(i);
									UserPhotosBean photosBean=gson.fromJson(jo.toString(), UserPhotosBean.class);
									mList.add(photosBean);
									// Each stored path goes through MyUtil.parseAvatar to produce
									// the string the image pager loads.
									urlList.add(MyUtil.parseAvatar(photosBean.getPath()));
								}
								urls=urlList.toArray(new String[urlList.size()]);
								// A new adapter replaces any earlier one. Any selection held by
								// the old adapter is dropped with it.
								adapter  = new PhotoGridAdapter2(UserPhotosActivity.this,mList);
								mGridView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								// Registering again just replaces the earlier listeners, because
								// each view keeps a single click listener.
								initListener();
							} else { // 如果服务器返回的数据不是success，就会执行这里
								AbToastUtil.showToast(UserPhotosActivity.this, "服务器异常");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onStart() {
						mLoading = RefreshDialog.createLoadingDialog(UserPhotosActivity.this);
						mLoading.show();
					}
					@Override
					public void onFinish() {
						mLoading.dismiss();
					}
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(UserPhotosActivity.this, error.getMessage());

					}
				});
	
	}
	
	public void upload_photos(){
		AbRequestParams params = new AbRequestParams();
		String url="http://203.0.113.1/Dorvitra/app/users/photo/add/"+user_id;
		
		for(int i=0;i<listfile.size();i++){
			File photo=new File(listfile.get(i));
			// Each file becomes its own part, named by index: file0, file1 and so on.
			params.put("file"+i, photo);
		}
		
		httpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						AbLogUtil.i("userphotos", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getString("result").equals("success")) {
								myToast("上传成功");
								// This request's onFinish is empty, so the dialog is dismissed
								// here and in onFailure instead.
								mLoading.dismiss();
							} else { // 如果服务器返回的数据不是success，就会执行这里
								AbToastUtil.showToast(UserPhotosActivity.this, "服务器异常");
								mLoading.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onStart() {
						mLoading = RefreshDialog.createLoadingDialog(UserPhotosActivity.this);
						mLoading.show();
					}
					@Override
					public void onFinish() {
					}
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(UserPhotosActivity.this, error.getMessage());
						mLoading.dismiss();

					}
				});
	
	}
	
	public void delete_photos(){
		AbRequestParams params = new AbRequestParams();
		
		String user_pics_id="";
		for(int i=0;i<listDelete.size();i++){
			// The ids are joined with a trailing comma and put in the URL path. For example, ids
			// "12" and "15" give "12,15,".
			user_pics_id+=listDelete.get(i)+",";
		}
		
		String url="http://203.0.113.1/Dorvitra/app/users/photo/delete/"+user_pics_id;
		httpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						AbLogUtil.i("userphotos", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getString("result").equals("success")) {
								myToast("删除成功");
								mLoading.dismiss();
								// After a delete the album is fetched again and the screen returns
								// to browse mode. The button text and bars are reset just as the
								// cancel branch of onClick does.
								request_photos();
								edit=false;
								edit_Btn.setText(R.string.photo_edit);
								tv_upload.setVisibility(View.VISIBLE);
								tv_delete.setVisibility(View.GONE);
							} else { // 如果服务器返回的数据不是success，就会执行这里
								AbToastUtil.showToast(UserPhotosActivity.this, "服务器异常");
								mLoading.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onStart() {
						mLoading = RefreshDialog.createLoadingDialog(UserPhotosActivity.this);
						mLoading.show();
					}
					@Override
					public void onFinish() {
					}
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(UserPhotosActivity.this, error.getMessage());
						mLoading.dismiss();

					}
				});
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.regBtn:
				if(adapter==null) break;//相册还没有取到
				if(edit){
					edit=false;
					edit_Btn.setText(R.string.photo_edit);
					tv_upload.setVisibility(View.VISIBLE);
					tv_delete.setVisibility(View.GONE);
				}
				else{
					edit=true;
					edit_Btn.setText(R.string.photo_edit_cancel);
					tv_upload.setVisibility(View.GONE);
					tv_delete.setVisibility(View.VISIBLE);
				}
				// Runs in both branches, so the adapter's mode flips each time edit does. Calling
				// it on only one branch would leave the two out of step.
				adapter.changeEdit();
					break;
			case R.id.tv_upload:
				CommonUtil.gotoActivityForResult(UserPhotosActivity.this, ImgFileListActivity.class, REQUEST_CODE_CHOOSE_IMAGE, false);
				break;
			case R.id.tv_delete:
				// The selection is read fresh from the adapter on every tap. An empty selection
				// shows a toast and sends no request.
				listDelete=adapter.getDeleteList();
				if(listDelete.size()==0)
					myToast("请选择要删除的照片");
				else
					delete_photos();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 打开图片浏览器
	 */
	private void imageBrowser(int position, String[] urls2) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	/**
	 * Read by upload_photos as the list of local file paths to send.
	 */
	ArrayList<String> listfile = new ArrayList<String>();
	private List<String> listDelete=new ArrayList<String>();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUEST_CODE_CHOOSE_IMAGE){
				// Refetches whatever resultCode the picker returned, so cancelling the picker also
				// reloads the grid.
				request_photos();
		}
	}
}
