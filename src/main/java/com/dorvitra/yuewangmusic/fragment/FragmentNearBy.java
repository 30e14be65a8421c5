/*
 * Presents three banner images that open nearby-people features: people nearby, finding band
 * members, and people the user may like. On creation it sizes the banners, fetches their image
 * list from the server and places each image by its title. A tap first checks the stored login
 * flag and sends a logged-out user to the login screen. The first banner opens its screen
 * directly, while the other two first fetch the user's profile. Depending on which banner was
 * tapped, the profile's specialty or preference then decides whether to offer setting it before
 * the matching screen opens.
 */
package com.dorvitra.yuewangmusic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvitra.yuewangmusic.LoginActivity;
import com.dorvitra.yuewangmusic.NearByActivity;
import com.dorvitra.yuewangmusic.NearByBandActivity;
import com.dorvitra.yuewangmusic.NearByLikeActivity;
import com.dorvitra.yuewangmusic.R;
import com.dorvitra.yuewangmusic.UserLoveActivity;
import com.dorvitra.yuewangmusic.UserSpecialtyActivity;
import com.dorvitra.yuewangmusic.bean.NearbyImageBean;
import com.dorvitra.yuewangmusic.bean.UserInfoBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNearBy extends AbFragment implements View.OnClickListener{

	/**UI相关**/
	private Activity 	mActivity = null;
	private TextView tv_nearby;
	private TextView tv_nearby_band;
	private TextView tv_nearby_like;
	private ImageView iv_near_by_1;
	private ImageView iv_near_by_2;
	private ImageView iv_near_by_3;
	private Button btn_near_by;
	
	
	private AbHttpUtil httpUtil;
	
	/**
	 * Set only by the one-argument constructor and passed on when the first banner is tapped; it
	 * is null after the no-argument constructor.
	 */
	private String  user_id;
	
	/** For the system, which re-creates the fragment after a configuration change or a restore. */
	public FragmentNearBy() {
	}

	public FragmentNearBy(String user_id) {
		this.user_id=user_id;
	}
	
	/**
	 * Image entries from the server. It is only ever appended to and never cleared, so each view
	 * creation adds another fetched set.
	 */
	public List<NearbyImageBean> mList=new ArrayList<NearbyImageBean>();
	
	/**
	 * Profile from the latest request_user_info success. go_specialty and go_love read it, and
	 * they are only called right after it is set.
	 */
	private UserInfoBean userBean;
	/**
	 * 初始化界面跳转后传过来的Bundle数据使用的参数
	 */
	public static final int SETTING_FROM_NEARBY = 1000;
	
	/**
	 * Background alpha for the three title labels on the 0–255 Drawable scale, so 200 leaves them
	 * about 78% opaque.
	 */
	private int alpha_title=200;
	
	 /**
	  * Tags passed through request_user_info to pick go_specialty or go_love once the profile
	  * arrives.
	  */
	 private static final int SPECIALTY= 0;
	 private static final int LOVE= 1;
	 

	@SuppressLint("NewApi")
	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mActivity = this.getActivity();
		httpUtil = AbHttpUtil.getInstance(mActivity); 
		View view = inflater.inflate(R.layout.fragment_near_by, null);
		
		tv_nearby=(TextView) view.findViewById(R.id.tv_nearby);
		tv_nearby_band=(TextView) view.findViewById(R.id.tv_nearby_band);
		tv_nearby_like=(TextView) view.findViewById(R.id.tv_nearby_like);
		tv_nearby.getBackground().setAlpha(alpha_title);
		tv_nearby_band.getBackground().setAlpha(alpha_title);
		tv_nearby_like.getBackground().setAlpha(alpha_title);
		
		iv_near_by_1=(ImageView) view.findViewById(R.id.iv_near_by_1);
		iv_near_by_2=(ImageView) view.findViewById(R.id.iv_near_by_2);
		iv_near_by_3=(ImageView) view.findViewById(R.id.iv_near_by_3);
		
		ViewGroup.LayoutParams layoutParams1 = iv_near_by_1.getLayoutParams();  
		// Each banner spans the screen width and is half as tall, a 2:1 box; a 1080-pixel-wide
		// screen gives 1080×540.
		layoutParams1.width = CommonUtil.getScreenWidth(mActivity);  
		layoutParams1.height = layoutParams1.width/2;
		
		ViewGroup.LayoutParams layoutParams2 = iv_near_by_2.getLayoutParams();  
		layoutParams2.width = CommonUtil.getScreenWidth(mActivity);  
		layoutParams2.height = layoutParams2.width/2;
		
		ViewGroup.LayoutParams layoutParams3 = iv_near_by_3.getLayoutParams();  
		layoutParams3.width = CommonUtil.getScreenWidth(mActivity);  
		layoutParams3.height = layoutParams3.width/2;
		
		
		
		iv_near_by_1.setOnClickListener(this);
		iv_near_by_2.setOnClickListener(this);
		iv_near_by_3.setOnClickListener(this);
		
		// Started here rather than in the load callback, so the images are requested as soon as
		// the view is built.
		request_sys_image();

		setAbFragmentOnLoadListener(new AbFragmentOnLoadListener() {
			@SuppressLint("NewApi")
			@Override
			public void onLoad() {
				// Loading needs no data of its own here; it only switches to the content view.
				showContentView();
			}
		});
		return view;
	}
	
	private void setImage() {
		for (int i = 0; i < mList.size(); i++) {
			// Each entry goes to the banner whose title it matches, and entries with other titles
			// are ignored. When several entries match, each is displayed in turn on the same
			// banner.
			if(mList.get(i).getTitle().equals("附近的人")){
				ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(mList.get(i).getPath()), iv_near_by_1, MyDisplayImage.getHomeAdsImage());
			}else if(mList.get(i).getTitle().equals("找人组乐队")){
				ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(mList.get(i).getPath()), iv_near_by_2, MyDisplayImage.getHomeAdsImage());
			}else if(mList.get(i).getTitle().equals("可能喜欢的人")){
				ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(mList.get(i).getPath()), iv_near_by_3, MyDisplayImage.getHomeAdsImage());
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_near_by_1:
			// When isLoginAndToLogin returns false it has already opened the login screen, so
			// nothing more is done here.
			if(isLoginAndToLogin()){
				Bundle bundle = new Bundle();
				bundle.putString("user_id",user_id);
				CommonUtil.gotoActivityWithData(mActivity, NearByActivity.class,bundle,false);
			}
			break;
		case R.id.iv_near_by_2:
			if(isLoginAndToLogin()){
				// The band screen is reached only after the profile is fetched, so that its
				// specialty can be checked first.
				request_user_info(SPECIALTY);
			}
			
			break;
		case R.id.iv_near_by_3:
			if(isLoginAndToLogin()){
				request_user_info(LOVE);
			}
			
			break;
		}
		
	}
	
	 private void request_user_info(final int type) {
			AbLogUtil.d("user_info", "开始获取用户信息");
			AbRequestParams params = new AbRequestParams();
			
			// The profile is fetched for the locally stored id, not for the user_id field.
			String url = "http://203.0.113.10/Dorvitra/app/users/view/" + getLocalUserId();
			
			httpUtil.post(url, params, new AbStringHttpResponseListener()
			{
		
				// 获取数据成功会调用这里
				public void onSuccess(int statusCode, String content)
				{
					Gson gson = new Gson();				
					try
					{
						JSONObject jsonObject = new JSONObject(content);
						// A result other than success, or a parse error, leaves the user on this
						// screen with no navigation; a failed request only shows its error message
						// as a toast.
						if (jsonObject.getString("result").equals("success"))
						{
								JSONObject resultObject = jsonObject.getJSONObject("userInfo");
								userBean = gson.fromJson(resultObject.toString(), UserInfoBean.class);
								if(type==SPECIALTY){
									go_specialty();
								}else if(type==LOVE){
									go_love();
								}
								
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			
				// 开始执行前
				public void onStart()
				{
				}
			
				// 失败，调用
				public void onFailure(int statusCode, String content,
						Throwable error)
				{
					AbToastUtil.showToast(mActivity, error.getMessage());
				}
				
				public void onFinish(){
				}
			});
		}
	 
	 
	 
	private void request_sys_image() {
		AbRequestParams params = new AbRequestParams();
		
		String url = "http://203.0.113.10/Dorvitra/app/nearby/image/";
		
		httpUtil.post(url, params, new AbStringHttpResponseListener()
		{

			// 获取数据成功会调用这里
			public void onSuccess(int statusCode, String content)
			{
				Gson gson = new Gson();				
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					// Only a success result fills mList and sets the images; otherwise the banners
					// keep whatever they already showed.
					if (jsonObject.getString("result").equals("success"))
					{
						JSONArray resultObjectArray_image_list = jsonObject.getJSONArray("listImage");
						for(int i=0;i < resultObjectArray_image_list.length(); i++){
							JSONObject jo = resultObjectArray_image_list.getJSONObject(i);			
							NearbyImageBean bean = gson.fromJson(jo.toString(),NearbyImageBean.class);	
							mList.add(bean);
						}
						
						setImage();
						
						
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		
			// 开始执行前
			public void onStart()
			{
			}
		
			// 失败，调用
			public void onFailure(int statusCode, String content,
					Throwable error)
			{
				AbToastUtil.showToast(mActivity, error.getMessage());
			}
			
			public void onFinish(){
			}
		});
	}

	private void go_specialty() {
		// An empty or null specialty prompts the user to set one. Declining still opens the band
		// screen, so the dialog never blocks reaching it.
		if(TextUtils.isEmpty(userBean.getSpecialty())){
			AbDialogUtil.showAlertDialog(mActivity, "设置特长", "设置自己的特长能方便其他人快速的找到和了解你。\n是否设置特长？", new AbAlertDialogFragment.AbDialogOnClickListener(){
				@Override
				public void onPositiveClick() {
					Bundle bundle = new Bundle();
					// Tags the launch with SETTING_FROM_NEARBY under the key nearby, the value the
					// constant's comment reserves for settings screens opened from here.
					bundle.putInt("nearby", SETTING_FROM_NEARBY);
					CommonUtil.gotoActivityWithData(mActivity, UserSpecialtyActivity.class, bundle, false);
				}
				@Override
				public void onNegativeClick() {
					CommonUtil.gotoActivity(mActivity, NearByBandActivity.class, false);
				}
			});
		}else{
			CommonUtil.gotoActivity(mActivity, NearByBandActivity.class, false);
		}
		
	}
	
	private void go_love() {
		// Same flow as go_specialty, keyed on the preference field and leading to the may-like
		// screen instead.
		if(TextUtils.isEmpty(userBean.getLove())){
			AbDialogUtil.showAlertDialog(mActivity, "设置喜好", "设置自己的喜好能更好地为您推荐喜欢的人和歌曲。\n是否设置喜好？", new AbAlertDialogFragment.AbDialogOnClickListener(){
				@Override
				public void onPositiveClick() {
					Bundle bundle = new Bundle();
					bundle.putInt("nearby", SETTING_FROM_NEARBY);
					CommonUtil.gotoActivityWithData(mActivity, UserLoveActivity.class, bundle, false);
				}
				@Override
				public void onNegativeClick() {
					CommonUtil.gotoActivity(mActivity, NearByLikeActivity.class, false);
				}
			});
		}else{
			CommonUtil.gotoActivity(mActivity, NearByLikeActivity.class, false);
		}
		
	}
	
	protected boolean isLoginAndToLogin(){
		// Reads the stored login flag and treats a missing one as logged out.
		if(AbSharedUtil.getBoolean(mActivity, "pre_isLogin", false)){
			return true;
		}else{
			CommonUtil.gotoActivity(mActivity, LoginActivity.class,false);	
			return false;
		}
	}

	protected String getLocalUserId() {
		return AbSharedUtil.getString(mActivity, "user_id");
	}
	
	
}
