/*
 * Drives sign-in two ways: a username and password form posted to the server, or Sina Weibo or QQ
 * authorization through ShareSDK followed by a server check of whether that third-party id already
 * has an account. The ShareSDK callbacks onComplete, onCancel and onError only post messages to
 * handler, so all UI work happens in handleMessage. The authorized profile is copied into the
 * platform, user_id, nick_name, sex and user_avatar fields, which isReg then reads. A successful
 * password login or an already registered third-party id saves login data, sets the JPush alias
 * and finishes with RESULT_OK, while an unregistered id is sent on to RegistActivity with the
 * profile.
 */
package com.dorvitra.yuewangmusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.view.CircleImageView1;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {
    private AbTitleBar mAbTitleBar = null;
    private EditText userName;
    private EditText password;
    private Button loginButton;
    private Button logoutButton;
    private CircleImageView1 image_sina, image_qq;
    private TextView tv_forget_password;
    /**
     * Message codes shared by the ShareSDK callbacks and handleMessage: each callback sends one
     * code and handleMessage switches on it.
     */
    private static final int MSG_SMSSDK_CALLBACK = 1;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    /**
     * Built in init() with this activity as its callback, so messages posted from the ShareSDK
     * callbacks are handled by handleMessage on the thread that created it.
     */
    private Handler handler;
    /**
     * Profile of the most recently authorized third-party account. handleMessage sets these fields
     * and isReg reads them, both for its query and for the data it forwards to registration.
     */
    private String platform;
    private String user_id;
    private String nick_name;
    private String sex;
    private String user_avatar;
    /**
     * Both are looked up once in init(); onClick reuses these same instances for authorization and
     * for logout.
     */
    Platform sina = null;
    Platform qq = null;
    /**
     * Holds the last isReg answer from the server and stays false until a check returns a value.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.login);
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        //初始化
        ShareSDK.initSDK(this);
        sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        qq = ShareSDK.getPlatform(this, QQ.NAME);

        handler = new Handler(this);


        mAbTitleBar = getTitleBar();
        // The register button sits in a separately inflated view added to the right side of the
        // title bar. It shares onClick with the form buttons and is told apart by the id regBtn.
        View regView = mInflater.inflate(R.layout.layout_title_right, null);
        Button regBtn = (Button) regView.findViewById(R.id.regBtn);
        regBtn.setText(R.string.reg);
        regBtn.setOnClickListener(this);

        mAbTitleBar.setTitleText(R.string.login);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.pink900);
        mAbTitleBar.addRightView(regView);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);


        userName = (EditText) findViewById(R.id.userName);
        password = (EditText) findViewById(R.id.userPwd);

        loginButton = (Button) findViewById(R.id.loginBtn);
        loginButton.setOnClickListener(this);

        logoutButton = (Button) findViewById(R.id.logoutBtn);
        logoutButton.setOnClickListener(this);

        image_sina = (CircleImageView1) findViewById(R.id.sina_weibo);
        image_sina.setOnClickListener(this);
        image_qq = (CircleImageView1) findViewById(R.id.qq);
        image_qq.setOnClickListener(this);

        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        tv_forget_password.setOnClickListener(this);

    }

    /**
     * 请求登录
     */
    private void request_login() {
        AbLogUtil.d("Comments", "开始请求登录");
        // Both fields are trimmed before posting, so leading or trailing spaces are never sent.
        AbRequestParams params = new AbRequestParams();
        String url = "http://203.0.113.10/Dorvitra/app/users/login/";
        params.put("userName", userName.getText().toString().trim());
        params.put("password", password.getText().toString().trim());
        httpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                AbLogUtil.i(LoginActivity.this, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Any result other than success counts as bad credentials. getString throws
                    // JSONException when a key is missing; that exception lands in the catch and
                    // leaves the screen open with no toast.
                    if (jsonObject.getString("result").equals("success")) {
                        AbToastUtil.showToast(LoginActivity.this, "登录成功");
                        saveLoginData(jsonObject.getString("users_id"), jsonObject.getString("avatar"));
                        //保存极光的别名
                        JPushInterface.setAliasAndTags(getApplicationContext(), getLocalUserId(),null,null);
                        // The caller gets the server's users_id under the key user_id in the
                        // result intent, together with RESULT_OK.
                        Intent data = new Intent();
                        data.putExtra("user_id", jsonObject.getString("users_id"));
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        AbToastUtil.showToast(LoginActivity.this, "用户名或者密码错误");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // On a network failure the throwable's message becomes the toast text.
                AbToastUtil.showToast(LoginActivity.this, error.getMessage());
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this screen each time it returns to the foreground while isLogin() reports true,
        // including on return from RegistActivity or FindLoginPassActivity.
        if (isLogin()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regBtn: // 注册
                CommonUtil.gotoActivity(LoginActivity.this, RegistActivity.class, false);
                break;
            case R.id.loginBtn: // 登录
                request_login();
                break;
            case R.id.logoutBtn: // 登出
                try {
                    // Logout clears only the Sina platform's stored authorization, and only when
                    // isValid() reports one; qq and the saved login data are not touched here.
                    if (sina.isValid()) {
                        sina.removeAccount();
                    }
                    System.out.println("取消授权");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_forget_password:
                CommonUtil.gotoActivity(LoginActivity.this, FindLoginPassActivity.class, false);
                break;
            case R.id.qq:
                try {
                    System.out.println("开始第三方登录--qq");
                    System.out.println("获取平台");
                    // Starts the QQ flow; its outcome arrives later through onComplete, onCancel
                    // or onError.
                    authorize(qq);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.sina_weibo:
                try {
                    System.out.println("开始第三方登录--新浪微博");
                    System.out.println("获取平台");
                    authorize(sina);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 调用ShareSDK的接口进行授权登陆
     *
     * @param plat 要授权的平台
     */
    private void authorize(Platform plat) {
        // A null platform is ignored. The listener is set before showUser so that the
        // ACTION_USER_INFOR completion reaches this activity's onComplete.
        if (plat != null) {
            //回调信息，可以在这里获取基本的授权返回的信息，但是注意如果做提示和UI操作要传到主线程handler里去执行
            plat.setPlatformActionListener(this);
            plat.SSOSetting(false);
            //true不使用SSO授权，false使用SSO授权
            //获取用户资料
            plat.showUser(null);
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case MSG_AUTH_CANCEL: {
                //取消授权
                Toast.makeText(this, "授权取消", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_ERROR: {
                //授权失败
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                //授权成功
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                // Only the platform name at index 0 is used. The platform is fetched again by that
                // name and the profile is read from its stored database, not from the response map
                // at index 1.
                Object[] objs = (Object[]) msg.obj;
                platform = (String) objs[0];
                Platform plat = ShareSDK.getPlatform(platform);
                user_id = plat.getDb().getUserId();
                nick_name = plat.getDb().getUserName();
                sex = plat.getDb().getUserGender();
                user_avatar = plat.getDb().getUserIcon();
                System.out.println("第三方平台用户名:" + plat.getDb().getUserName());
                System.out.println("第三方平台性别:" + plat.getDb().getUserGender());
                System.out.println("第三方平台id:" + plat.getDb().getUserId());
                System.out.println("第三方平台头像地址:" + plat.getDb().getUserIcon());
                // Must run after the fields above are filled, because isReg posts user_id and
                // forwards the rest to registration.
                isReg();

            }
            break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(MSG_AUTH_CANCEL);
    }

    /**
     * 授权回调的时候在线程中通知各个页面
     *
     * @param platform 平台对象
     * @param i        状态码
     * @param hashMap  返回的信息
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only the user-info action is forwarded, carrying the platform name and the raw response
        // map; completions of any other action are dropped.
        if (i == Platform.ACTION_USER_INFOR) {
            //发送授权完成的handler消息让它在主线程执行
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform.getName(), hashMap};
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onError(Platform platform, int i, Throwable t) {
        handler.sendEmptyMessage(MSG_AUTH_ERROR);
    }


    /**
     * Asks the server whether the third-party user_id from the last authorization already has an
     * account.
     */
    public void isReg() {
        AbRequestParams params = new AbRequestParams();
        String url = "http://203.0.113.10/Dorvitra/app/users/isReg_other/";
        params.put("user_id", user_id);
        httpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                AbLogUtil.i("reg", content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // When result is not success nothing happens and the screen stays open.
                    if (jsonObject.getString("result").equals("success")) {
                        // Boolean.parseBoolean returns true only for the text true in any letter
                        // case. A server value such as 1 is therefore read as not registered and
                        // takes the registration path.
                        flag = Boolean.parseBoolean(jsonObject.getString("isReg"));
                        if (flag) {
                            // Unlike the password path, this result carries no data intent.
                            // finish() only schedules the close, so the login data with the
                            // server's avatar and the JPush alias are still set afterwards.
                            setResult(RESULT_OK);
                            finish();
                            AbLogUtil.i("avatar", jsonObject.getString("avatar"));
                            saveLoginData(user_id, jsonObject.getString("avatar"));
                            JPushInterface.setAliasAndTags(getApplicationContext(), getLocalUserId(), null, null);
                        } else {
                            // Not registered: the third-party profile goes to RegistActivity under
                            // the keys user_id, nick_name, sex, platform and avatar.
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", user_id);
                            bundle.putString("nick_name", nick_name);
                            bundle.putString("sex", sex);
                            bundle.putString("platform", platform);
                            bundle.putString("avatar", user_avatar);
                            CommonUtil.gotoActivityWithData(LoginActivity.this, RegistActivity.class, bundle, true);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                AbToastUtil.showToast(LoginActivity.this, error.getMessage());
            }
        });
    }

}
