/*
 * Lets the user set a first payment password or change an existing one. onCreate fetches the
 * account, and its reply picks the mode: with no stored hash the old-password field is hidden and
 * the page is retitled. OK does nothing until that reply has filled accountBean; then match()
 * checks the three fields and request_edit_pay_password() posts MD5 hashes of the new password
 * and, if typed, the old one. On success the "payed" preference is set and the page closes.
 */
package com.dorvitra.yuewangmusic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.AccountBean;
import com.dorvitra.yuewangmusic.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：设置支付密码和修改支付密码
 */
public class PayPasswordSetActivity extends BaseActivity implements View.OnClickListener {
    private AbTitleBar mAbTitleBar = null;
    /**
     * 原密码
     */
    private TextView et_safe_old;
    /**
     * 标题
     */
    private TextView tv_title;
    /**
     * 新密码
     */
    private TextView et_safe_new;
    /**
     * 确认
     */
    private TextView tv_safe_ok;
    /**
     * 重新输入新密码
     */
    private TextView et_safe_renew;

    /**
     * 取消
     */
    private TextView tv_safe_cancel;
    /**
     * 原密码
     */
    private String password_old;
    /**
     * 新密码
     */
    private String password_new;
    /**
     * 重新输入新密码
     */
    private String password_renew;

    /**
     * Null until request_account succeeds; onClick guards against that, and match() reads
     * getPaypass() from it.
     */
    private AccountBean accountBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_safetyverification);
        initTitle();
        initView();
        initListener();
        //获取账户信息
        request_account();
    }

    private void initTitle() {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.pay_password_set);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.black);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
    }
    private void initView() {
        et_safe_old=(TextView)findViewById(R.id.safe_et_old);
        tv_title=(TextView)findViewById(R.id.tv_pass_title);
        et_safe_new=(TextView)findViewById(R.id.safe_et_new);

        tv_safe_ok=(TextView)findViewById(R.id.saft_tv_ok);
        et_safe_renew=(TextView)findViewById(R.id.safe_et_renew);
        tv_safe_cancel=(TextView)findViewById(R.id.saft_tv_cancel);
    }
    private void initListener() {
        tv_safe_cancel.setOnClickListener(this);
        tv_safe_ok.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.saft_tv_cancel://取消修改
                finish();
                break;
            case R.id.saft_tv_ok:
                // With no account yet the click is ignored, so match() never dereferences a null
                // accountBean.
                if(accountBean==null) break;//账户信息还没有取到
                if(match()){
                    request_edit_pay_password();
                }
                break;

            default:
                break;
        }
    }


    /**
     * 功能：修改支付密码设置 网络请求
     */
    private void request_edit_pay_password() {
        // Sends only hashes: old_password is added just when the old field has text, which cannot
        // happen for a first password because that field is hidden.
        AbRequestParams params = new AbRequestParams();
        String url = "http://203.0.113.10/shop/app/password/pay/edit/"+getLocalUserId();
        if(!TextUtils.isEmpty(password_old)){
            params.put("old_password",MD5.md5(password_old));
        }
        params.put("password",MD5.md5(password_new));
        httpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson=new Gson();
                try {
                    JSONObject jsonObject=new JSONObject(content);
                    String result=jsonObject.getString("result");
                    if(result.equals("success")){//操作成功
                            // Sets the same "payed" key that PayActivity sets when it sees a
                            // stored pay password.
                            AbSharedUtil.putBoolean(PayPasswordSetActivity.this,"payed",true);
                            myToast("修改成功");
                            finish();
                    }else if(result.equals("fail")){
                        AbToastUtil.showToast(PayPasswordSetActivity.this,jsonObject.getString("reason"));
                    }
                    else {
                        AbToastUtil.showToast(PayPasswordSetActivity.this,"服务器异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStart() {}

            @Override
            public void onFinish() {}
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(PayPasswordSetActivity.this, error.getMessage());
            }
        });
    }

    /**
     * 功能：获取账户信息 网络请求
     */
    private void request_account() {
        // Fetches the account once at start; its reply alone decides whether the page is in set
        // mode or change mode.
        AbLogUtil.d("account", "开始获取账户信息");
        AbRequestParams params = new AbRequestParams();
        String url = "http://203.0.113.10/shop/app/account/view/"+getLocalUserId();
        httpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson=new Gson();
                try {
                    JSONObject jsonObject=new JSONObject(content);
                    String result=jsonObject.getString("result");
                    if(result.equals("success")){//操作成功
                        JSONObject account=jsonObject.getJSONObject("account");
                        //将用户信息加载本地
                        accountBean=gson.fromJson(account.toString(), AccountBean.class);
                        // An empty stored hash means first-time setup, so the old-password field
                        // is hidden and the title asks for a new password.
                        if(TextUtils.isEmpty(accountBean.getPaypass())){
                            et_safe_old.setVisibility(View.GONE);
                            tv_title.setText("您还没有设置支付密码，请输入新的支付密码");
                        }else {
                            tv_title.setText("修改支付密码");
                        }
                    }else {
                        AbToastUtil.showToast(PayPasswordSetActivity.this,"服务器异常");
                    }
                } catch (JSONException e) {
                    // A parse error is only printed, leaving accountBean null, so OK keeps doing
                    // nothing.
                    e.printStackTrace();
                }
            }
            @Override
            public void onStart() {}
            @Override
            public void onFinish() {}
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(PayPasswordSetActivity.this, error.getMessage());
            }
        });
    }
    /**
     * 用来判断能否提交表单的方法
     */
    private boolean match() {
        // Checks run in order and stop at the first failure, each with its own toast; e.g. new
        // "123456" with repeat "123457" fails on the mismatch.
        password_old = et_safe_old.getText().toString().trim();
        password_new = et_safe_new.getText().toString().trim();
        password_renew = et_safe_renew.getText().toString().trim();
        if(TextUtils.isEmpty(password_renew)||TextUtils.isEmpty(password_new)){
            myToast("密码不能为空");
            return false;
        }else if(password_new.length()!=6){
            myToast("密码必须是6位数字");
            return false;
        }else if(!password_renew.equals(password_new)){
            myToast("二次密码不匹配，请检查");
            return false;
        }else if(!TextUtils.isEmpty(accountBean.getPaypass())&&TextUtils.isEmpty(password_old)){
            myToast("原密码不能为空");
            return false;
        }
        return true;
    }
}
