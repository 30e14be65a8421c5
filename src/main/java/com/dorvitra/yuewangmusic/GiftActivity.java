/*
 * Shows the gifts that can be sent to the user whose id arrives in the "user_id" intent extra.
 * onCreate reads that id and builds the title. initView then calls request_gift(), which posts for
 * the list and shows a loading dialog from onStart to onFinish. It turns each "giftList" entry
 * into a GiftBean with Gson, appends it to giftList and binds a GiftGridAdapter. Tapping a cell
 * sends that gift's id, price and name, plus the user id, to PayActivity.
 */
package com.dorvitra.yuewangmusic;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.adapter.GiftGridAdapter;
import com.dorvitra.yuewangmusic.base.BaseMessageActivity;
import com.dorvitra.yuewangmusic.bean.GiftBean;
import com.dorvitra.yuewangmusic.dialog.RefreshDialog;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	礼物信息界面
 */
public class GiftActivity extends BaseMessageActivity implements View.OnClickListener{

	private AbTitleBar mAbTitleBar = null;
	private MyGridView gridview;
	/**
	 * Backs both the grid adapter and the click handler, so a grid position is a direct index into
	 * this list.
	 */
	private List<GiftBean> giftList = new ArrayList<GiftBean>();
	private String user_id;
	private Dialog mLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_gift);		
		
		// Passed on unchanged as "userId" to PayActivity; it is null if the extra was not
		// supplied.
		user_id = this.getIntent().getStringExtra("user_id");
		
		initTitle();
		initView();
		initListener();
	    
	}
	
	private void initTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.send_gift);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.black);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
	}
	
	
	private void initView() {
		gridview = (MyGridView) findViewById(R.id.gridview);
		
		request_gift();
		
		
	}
	private void initListener() {

		gridview.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Bundle bundle = new Bundle();
				
				bundle.putString("userId", user_id);
				// Using position as the index is only correct because the adapter was built over
				// this same list in the same order.
				bundle.putString("productId", giftList.get(position).getGift_id());
				bundle.putInt("price", giftList.get(position).getPrice());
				bundle.putString("productName", giftList.get(position).getGift_name());
				
				CommonUtil.gotoActivityWithData(
						GiftActivity.this, PayActivity.class, bundle,
						false);
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		
	}

	
	/**
	 * 获取礼物信息
	 */
	private void request_gift() {
		
		AbLogUtil.d("gift", "开始获取礼品信息");
		
		AbRequestParams params = new AbRequestParams();

		final String url = "http://203.0.113.10/Dorvitra/app/gift/list/";
		
		httpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				// The dialog is created here and dismissed in onFinish, so onFinish depends on
				// onStart having set mLoading.
				mLoading = RefreshDialog.createLoadingDialog(GiftActivity.this);
				mLoading.show();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				
				Gson gson = new Gson();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("result").equals("success")) {
						
						JSONArray resultObjectArray_gift_list = jsonObject.getJSONArray("giftList");
						
						for (int i = 0; i < resultObjectArray_gift_list.length(); i++) {
							
							JSONObject jo = resultObjectArray_gift_list.getJSONObject(i);
							
							GiftBean giftBean = gson.fromJson(jo.toString(), GiftBean.class);
							
							giftList.add(giftBean);
							
							// The adapter is rebuilt on every pass over the full list. With 3
							// gifts, three adapters are created and the last one shows all 3.
							gridview.setAdapter(new GiftGridAdapter(GiftActivity.this, giftList));
							
						}
					} else{
						// Any result other than "success" gets a generic toast; no server reason
						// is read here.
						AbToastUtil.showToast(GiftActivity.this, "服务器异常");
					}
					

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// On failure the grid stays empty and the throwable's message is shown.
				AbToastUtil.showToast(GiftActivity.this, error.getMessage());
			}
			
			@Override
			public void onFinish() {
				mLoading.dismiss();
			}
		});
		
	}
	
}
