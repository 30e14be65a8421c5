/*
 * Lets a signed-in user change the login password. match() reads and checks the three inputs and
 * stores them in fields; only when it passes does request_edit_login_password post the old and new
 * passwords, each passed through MD5.md5, to a URL ending in getLocalUserId(). The server's result
 * decides whether the screen closes, shows the server's reason, or shows a generic error, and the
 * cancel button simply finishes.
 */
package com.dorvitra.yuewangmusic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.AccountBean;
import com.dorvitra.yuewangmusic.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置登录密码
 */
public class LoginPasswordSetActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title;
    /**
     * Held as TextView; only getText() is called on them.
     */
    private TextView et_safe_old,et_safe_new,et_safe_renew;
    private TextView tv_safe_cancel,tv_safe_ok;
    private AbTitleBar mAbTitleBar = null;
    private AccountBean accountBean;
    /**
     * match() fills these and request_edit_login_password reads them, so match() must run first.
     */
    private String password_new,password_old,password_renew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_edit_password);
        initTitle();
        initView();
        initListener();
    }

    private void initTitle() {
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.login_password_set);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.black);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
    }


    //初始化视图
    private void initView() {
        et_safe_old = (TextView) findViewById(R.id.safe_et_old);
        tv_title = (TextView) findViewById(R.id.tv_pass_title);
        et_safe_new = (TextView) findViewById(R.id.safe_et_new);
        tv_safe_ok = (TextView) findViewById(R.id.saft_tv_ok);
        et_safe_renew = (TextView) findViewById(R.id.safe_et_renew);
        tv_safe_cancel = (TextView) findViewById(R.id.saft_tv_cancel);
    }


    private void initListener() {
        tv_safe_cancel.setOnClickListener(this);
        tv_safe_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.saft_tv_cancel:
                finish();
                break;
            case R.id.saft_tv_ok:
                // The request is sent only after every check in match() passes; on any failure
                // match() has already shown a toast.
                if(match())
                {
                    request_edit_login_password();
                }
                break;
        }
    }

    /**
     * 请求修改登录密码
     */

    private void request_edit_login_password() {
        AbRequestParams params = new AbRequestParams();
        // The user id is appended to the path, so the server learns whose password to change from
        // the URL rather than from a parameter.
        String url = "http://203.0.113.10/Dorvitra/app/password/login/edit/"+getLocalUserId();
        if(!TextUtils.isEmpty(password_old))
        {
            params.put("old_password", MD5.md5(password_old));
        }
        params.put("password",MD5.md5(password_new));
        httpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    // success closes the screen, fail shows the server's reason text, and any
                    // other result value gets a generic server-error toast. A missing key throws
                    // JSONException, which is only printed.
                    if(result.equals("success")) {
                        myToast("修改成功");
                        finish();
                    }else if(result.equals("fail")){
                        AbToastUtil.showToast(LoginPasswordSetActivity.this,jsonObject.getString("reason"));
                    }else{
                        AbToastUtil.showToast(LoginPasswordSetActivity.this,"服务器异常");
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
            public void onFailure(int i, String s, Throwable throwable) {
                // On a network failure the throwable's message becomes the toast text and the
                // screen stays open.
                AbToastUtil.showToast(LoginPasswordSetActivity.this,throwable.getMessage());
            }
        });
    }

    /**
     * Checks run in order and stop at the first problem: both new fields non-empty, then equal,
     * then a trimmed new length of 6 to 20, then a non-empty old password. For example, abc12
     * typed in both new fields passes the equality check but fails on length 5.
     */
    private boolean match() {
        boolean matched=false;
        password_old=et_safe_old.getText().toString().trim();
        password_new=et_safe_new.getText().toString().trim();
        password_renew=et_safe_renew.getText().toString().trim();
        if(!TextUtils.isEmpty(password_renew)&&!TextUtils.isEmpty(password_new))
        {
            if(!password_renew.equals(password_new))
            {
                myToast("二次密码不匹配，请检查");
            }else if(password_new.length()<6||password_new.length()>20){
                myToast("密码长度必须是6-20位之间");
            }else{
                if(TextUtils.isEmpty(password_old))
                {
                    myToast("原密码不能为空");
                }else{
                    matched=true;
                }

            }
        }else{
            myToast("密码不能为空");
        }
        return  matched;
    }
}
