/*
 * Shows the user's profile from the user_info extra and opens an editor for each field with a
 * request for a result, using a distinct request code per field. Text editors return their new
 * value in an extra, which onActivityResult copies into the matching TextView. The image picker
 * returns a file path, which upload_image posts to the avatar or background endpoint before
 * showing the stored image. The account row fetches the balance first and only then opens the
 * account screen. The user_id extra builds the account and upload URLs.
 */
package com.dorvitra.yuewangmusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.AccountBean;
import com.dorvitra.yuewangmusic.bean.UserInfoBean;
import com.dorvitra.yuewangmusic.cache.MyDisplayImage;
import com.dorvitra.yuewangmusic.constant.Constant;
import com.dorvitra.yuewangmusic.upload.ImgFileListActivity;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MyUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑资料 (from Mine 编辑; extras user_id and Serializable user_info): avatar, background,
 * nickname, signature, specialties, music preferences, login and pay password, my account.
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes link each returned result to its field; they must stay distinct, because
	 * onActivityResult dispatches on them alone.
	 */
	private static final int REQUEST_NICK_NAME = 1;
	private static final int REQUEST_SIGN = 2;
	private static final int REQUEST_AVATAR = 3;
	private static final int REQUEST_BG = 4;
	private static final int REQUEST_SPECIALTY = 5;
	private static final int REQUEST_LOVE = 6;

	/**
	 * Used in the account and upload URLs; it comes from the extras, not from the local login.
	 */
	private String user_id;
	private TextView tv_nick_name, tv_sign, tv_specialty, tv_love;
	private ImageView iv_avatar, iv_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_user_edit);
		getTitleBar().setTitleText("编辑资料");
		getTitleBar().setLogo(R.drawable.button_selector_back);
		getTitleBar().setTitleBarBackground(R.color.black);
		getTitleBar().setTitleTextMargin(10, 0, 0, 0);
		user_id = getIntent().getStringExtra("user_id");
		UserInfoBean userBean = (UserInfoBean) getIntent().getSerializableExtra("user_info");
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_specialty = (TextView) findViewById(R.id.tv_specialty);
		tv_love = (TextView) findViewById(R.id.tv_love);
		// Without user_info the fields stay empty, and the editors then start from empty text.
		if (userBean != null) {
			ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(userBean.getImage()), iv_avatar,
					MyDisplayImage.getHomeAdsImage());
			ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(userBean.getIndex_image()), iv_bg,
					MyDisplayImage.getHomeAdsImage());
			tv_nick_name.setText(userBean.getNick_name());
			tv_sign.setText(userBean.getSign());
			tv_specialty.setText(userBean.getSpecialty());
			tv_love.setText(userBean.getLove());
		}
		// Every clickable row routes to onClick; an id added to the layout has to be listed here
		// before it responds.
		for (int id : new int[] { R.id.ll_avatar, R.id.ll_bg, R.id.ll_nick_name, R.id.ll_sign, R.id.ll_specialty, R.id.ll_love,
				R.id.tv_login_password, R.id.tv_pay_password, R.id.tv_account }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh bundle is made for each click; the password and account rows leave it unused.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.ll_avatar:
		case R.id.ll_bg:
			// The picker gets single=true for both images; only the request code records which
			// image the returned path is for.
			bundle.putBoolean("single", true);
			CommonUtil.gotoActivityWithDataForResult(this, ImgFileListActivity.class, bundle,
					v.getId() == R.id.ll_avatar ? REQUEST_AVATAR : REQUEST_BG, false);
			break;
		case R.id.ll_nick_name:
			// Each editor receives the text currently shown, under the same key it returns to
			// onActivityResult; for example, nick_name goes in and comes back, and the specialty
			// editor uses spec both ways.
			bundle.putString("nick_name", tv_nick_name.getText().toString());
			CommonUtil.gotoActivityWithDataForResult(this, UserNickNameActivity.class, bundle, REQUEST_NICK_NAME, false);
			break;
		case R.id.ll_sign:
			bundle.putString("sign", tv_sign.getText().toString());
			CommonUtil.gotoActivityWithDataForResult(this, UserSignActivity.class, bundle, REQUEST_SIGN, false);
			break;
		case R.id.ll_specialty:
			bundle.putString("spec", tv_specialty.getText().toString());
			CommonUtil.gotoActivityWithDataForResult(this, UserSpecialtyActivity.class, bundle, REQUEST_SPECIALTY, false);
			break;
		case R.id.ll_love:
			bundle.putString("love", tv_love.getText().toString());
			CommonUtil.gotoActivityWithDataForResult(this, UserLoveActivity.class, bundle, REQUEST_LOVE, false);
			break;
		case R.id.tv_login_password:
			CommonUtil.gotoActivity(this, LoginPasswordSetActivity.class, false);
			break;
		case R.id.tv_pay_password:
			CommonUtil.gotoActivity(this, PayPasswordSetActivity.class, false);
			break;
		case R.id.tv_account:
			// No screen opens until the balance request succeeds; a failure only shows a toast.
			request_account();
			break;
		default:
			break;
		}
	}

	/**
	 * The balance from /account/view/, then 我的账户 with it.
	 */
	private void request_account() {
		httpUtil.post(Constant.BASEURL + Constant.CONTENT + Constant.ACCOUNT + user_id, new AbRequestParams(),
				new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("result").equals("success")) {
						AccountBean account = new Gson().fromJson(jsonObject.getJSONObject("account").toString(),
								AccountBean.class);
						Bundle bundle = new Bundle();
						// The balance is passed as a double under the key account.
						bundle.putDouble("account", account.getBalance());
						CommonUtil.gotoActivityWithData(UserEditActivity.this, UserAccountActivity.class, bundle, false);
					} else {
						AbToastUtil.showToast(UserEditActivity.this, "服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(UserEditActivity.this, error.getMessage());
			}
		});
	}

	/**
	 * Uploads the picked image as the avatar (EDIT_AVATAR) or the background (EDIT_BG) and shows
	 * the stored one.
	 */
	private void upload_image(final boolean avatar, String path) {
		AbRequestParams params = new AbRequestParams();
		params.put("file", new File(path));
		// Both endpoints share the user_id suffix; only the middle part changes with the avatar
		// flag.
		String url = Constant.BASEURL + Constant.CONTENT + (avatar ? Constant.EDIT_AVATAR : Constant.EDIT_BG) + user_id;
		httpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("result").equals("success")) {
						String path = jsonObject.getString("path");
						if (avatar) {
							// Only the avatar path is saved to preferences under PRE_USER_AVATAR;
							// a new background is shown here but not stored locally.
							AbSharedUtil.putString(UserEditActivity.this, Constant.PRE_USER_AVATAR, path);
						}
						// Shows the path the server returned, passed through parseAvatar, rather
						// than the local file.
						ImageLoader.getInstance().displayImage(MyUtil.parseAvatar(path), avatar ? iv_avatar : iv_bg,
								MyDisplayImage.getHomeAdsImage());
						myToast("修改成功");
					} else {
						AbToastUtil.showToast(UserEditActivity.this, "服务器异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(UserEditActivity.this, error.getMessage());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled editors and results without data change nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_NICK_NAME) {
			tv_nick_name.setText(data.getStringExtra("nick_name"));
		} else if (requestCode == REQUEST_SIGN) {
			tv_sign.setText(data.getStringExtra("sign"));
		} else if (requestCode == REQUEST_SPECIALTY) {
			tv_specialty.setText(data.getStringExtra("spec"));
		} else if (requestCode == REQUEST_LOVE) {
			tv_love.setText(data.getStringExtra("love"));
		} else if (requestCode == REQUEST_AVATAR || requestCode == REQUEST_BG) {
			// The picker's path goes to the upload; the avatar flag is true only for
			// REQUEST_AVATAR.
			upload_image(requestCode == REQUEST_AVATAR, data.getStringExtra("path"));
		}
	}
}
