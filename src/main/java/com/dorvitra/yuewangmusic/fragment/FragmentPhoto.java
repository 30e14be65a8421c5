/*
 * Loads the photo wall of the user whose id is in the static user_id, shows the photos in a grid,
 * and opens ImagePagerActivity at the photo that was tapped. onCreateContentView inflates the
 * layout and registers a load listener, so the request starts only when the AbFragment base fires
 * onLoad. request_photos posts to the server and fills the shared mList and a url list in the same
 * order. It then rebuilds the adapter, toggles the no-data view and only after that attaches the
 * tap handler, so a tap can never read urls before the first successful load.
 */
package com.dorvitra.yuewangmusic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ab.fragment.AbFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.ImagePagerActivity;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.adapter.PhotoGridAdapter;
import com.dorvitra.yuewangmusic.bean.UserPhotosBean;
import com.dorvitra.yuewangmusic.bean.UserWorksBean;
import com.dorvitra.yuewangmusic.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册列表Fragment
 * 
 */
public class FragmentPhoto extends AbFragment {

	/**
	 * Captured in onCreateContentView, and used for the http util, the adapter, toasts and
	 * intents, so none of these work before the view is created.
	 */
	private Activity mActivity = null;

	/**
	 * Static, so an instance built by the no-argument constructor reads whatever id the last
	 * one-argument constructor stored, and every instance shares one value.
	 */
	public static String user_id;
	
	private View ll_no_data;

	// 异步通信类
	private AbHttpUtil httpUtil;

	// 数据
	public static List<UserPhotosBean> mList = new ArrayList<UserPhotosBean>();

	// 适配器
	private PhotoGridAdapter adapter;

	private GridView mGridView = null;

	private List<UserWorksBean> mNewList = new ArrayList<UserWorksBean>();

	/**
	 * Rebuilt from urlList after each successful load; index i matches mList index i and grid
	 * position i, and it stays null until the first success.
	 */
	private String[] urls;

	private List<String> urlList = new ArrayList<String>();
	
    private int count = 0;
    
    public FragmentPhoto(String user_id){
    	FragmentPhoto.user_id = user_id;
    }

    // 系统恢复时用无参构造，user_id 为静态，由页面新建的 FragmentPhoto 设好
    public FragmentPhoto(){
    }

	@SuppressLint("NewApi")
	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.wall_photo_list, null);
		mGridView = (GridView) view.findViewById(R.id.gv_photo_wall);

		// 初始化引擎
		httpUtil = AbHttpUtil.getInstance(mActivity);

		ll_no_data = view.findViewById(R.id.ll_no_data);

		setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {

			@SuppressLint("NewApi")
			@Override
			public void onLoad() {
				request_photos();
			}
		});
		return view;
	}

	/**
	 * Called only from onSuccess, so urls is already filled; a second call replaces the earlier
	 * listener instead of adding one.
	 */
	private void initListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				imageBrowser(position, urls);
			}
		});
	}

	@Override
	public void setResource() {
		// 加载框文字
		setLoadMessage("正在查询,请稍候");
		// 重试框文字
		setRefreshMessage("请求出错，请重试");
	}

	// 根据user_id 请求用户的照片墙
	public void request_photos() {
		AbRequestParams params = new AbRequestParams();
		// The id is appended to the path as is; a null user_id is concatenated as the text "null".
		String url = "http://203.0.113.1/Dorvitra/app/users/photo/" + user_id;
		httpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				AbLogUtil.i("userphotos",content);
				Gson gson = new Gson();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					// Any other result value only shows a toast and leaves the list, urls and
					// adapter from the previous load on screen.
					if (jsonObject.getString("result").equals("success")) {

						// 列表为静态共享，先清空上一次加载的照片
						mList.clear();
						urlList.clear();
						JSONArray resultObjectArray_photo_list = jsonObject
								.getJSONArray("photoList");
						for (int i = 0; i < resultObjectArray_photo_list
								.length(); i++) {
							JSONObject jo = resultObjectArray_photo_list
									.getJSONObject(i);
							UserPhotosBean photosBean = gson.fromJson(
									jo.toString(), UserPhotosBean.class);
							mList.add(photosBean);
							// Each path goes through MyUtil.parseAvatar in the same loop as
							// mList.add, which keeps the two lists the same length and order.
							urlList.add(MyUtil.parseAvatar(photosBean.getPath()));
						}
						urls = urlList.toArray(new String[urlList.size()]);
						
						if (mList.size() == 0) {
							ll_no_data.setVisibility(View.VISIBLE);
						}else{
							ll_no_data.setVisibility(View.GONE);
						}
						// A new adapter is built on every success rather than notifying the old
						// one, so the grid always reflects the freshly cleared and refilled mList.
						adapter = new PhotoGridAdapter(mActivity, mList);
						mGridView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						showContentView();
						initListener();
					} else {
						AbToastUtil.showToast(mActivity, "服务器异常");
					}
				} catch (JSONException e) {
					// A malformed body is only printed; showContentView is skipped and the screen
					// stays as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(mActivity, error.getMessage());
			}
		});
	}

	public void loadMoreTask() {
	}

    /**
     * Passes the whole array plus the tapped index; tapping the third cell sends image_index 2,
     * pointing at urls[2].
     */
    private void imageBrowser(int position, String[] urls) {
        Intent intent = new Intent(mActivity, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        mActivity.startActivity(intent);
    }
}
