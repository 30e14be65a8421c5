/*
 * Trial screen for Sina Weibo sign-in through ShareSDK. The login button authorizes and requests
 * the user profile, onComplete forwards the user-info result to handler, and handleMessage prints
 * the profile and builds request parameters from it. The logout button removes the stored Sina
 * authorization. Unlike LoginActivity, it extends Activity directly and creates its own AbHttpUtil
 * with a 10000 ms timeout.
 */
package com.dorvitra.yuewangmusic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;

import java.util.HashMap;

/**
 * 登录界面测试
 * 
 */
public class LoginActivityTest extends Activity implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {
	Button login = null;
	Button logout = null;
	/**
	 * Assigned only in the login branch of onClick; the logout branch reads it.
	 */
	Platform sina = null;
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	/**
	 * Created in init() on the thread that runs onCreate, so handleMessage runs there no matter
	 * which thread onComplete is called on.
	 */
	private Handler handler;

	private AbHttpUtil httpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtil = AbHttpUtil.getInstance(this);
		// 设置超时
		httpUtil.setTimeout(10000);
		setContentView(R.layout.login_test);
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		ShareSDK.initSDK(this);
		handler = new Handler(this);
		login = (Button) findViewById(R.id.login);
		logout = (Button) findViewById(R.id.logout);
		login.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			try {
				System.out.println("开始第三方登录");
				// The platform is fetched anew on every login press rather than once in init().
				sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
				System.out.println("获取平台");
				authorize(sina);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.logout:
			try {
				if (sina.isValid()) {
					sina.removeAccount();
				}
				System.out.println("取消授权");

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}
	}

	/**
	 * 调用ShareSDK的接口进行授权登陆
	 * 
	 * @param plat
	 *            要授权的平台
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			// 回调信息，可以在这里获取基本的授权返回的信息，但是注意如果做提示和UI操作要传到主线程handler里去执行
			plat.setPlatformActionListener(this);
			plat.SSOSetting(false);
			// true不使用SSO授权，false使用SSO授权
			// 获取用户资料
			plat.showUser(null);
		}
	}

	@Override
	public void onCancel(Platform plat, int i) {
	}

	/**
	 * 授权回调的时候在线程中通知各个页面
	 * 
	 * @param plat
	 *            平台对象
	 * @param i
	 *            状态码
	 * @param res
	 *            返回的信息
	 */
	@Override
	public void onComplete(Platform plat, int i, HashMap<String, Object> res) {
		// Only the user-info action is forwarded; msg.obj carries the platform name and the
		// response map to handleMessage.
		if (i == Platform.ACTION_USER_INFOR) {
			// 发送授权完成的handler消息让它在主线程执行
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { plat.getName(), res };
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onError(Platform platform, int i, Throwable t) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			// 取消授权
			Toast.makeText(this, "授权取消", Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			// 授权成功
			Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			// The profile is read back from the platform's stored database by name, not from the
			// response map.
			Platform plat = ShareSDK.getPlatform(platform);
			System.out.println("新浪微博:" + plat.getDb().getUserName());
			System.out.println("新浪微博:" + plat.getDb().getUserGender());
			System.out.println("新浪微博:" + plat.getDb().getUserId());
			AbRequestParams params=new AbRequestParams();
			// The parameters mirror the third-party profile, but platform is always the Sina Weibo
			// name, whichever platform completed.
			params.put("user_id", plat.getDb().getUserId());
			params.put("nick_name",plat.getDb().getUserName());
			params.put("sex",plat.getDb().getUserGender());
			params.put("platform",SinaWeibo.NAME);
		}
			break;
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

}
