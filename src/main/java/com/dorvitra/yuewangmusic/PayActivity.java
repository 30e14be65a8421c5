/*
 * Shows a payment screen that charges either the in-app 乐王币 balance or Alipay. It handles a gift
 * or video payment when no order id arrives, and an existing order otherwise. onCreate reads the
 * intent, binds views, fetches the account over HTTP and attaches listeners; later switch flips
 * and text edits send message 0 to the handler, which re-checks the price and sets the payment
 * type. OK runs match(), which either starts Alipay through AliPayServer or opens
 * PayPasswordDialog, whose password is MD5-hashed and compared with the account's stored hash
 * before the balance request is posted. accountBean, price, isBi and isZhi are shared by all these
 * paths.
 */
package com.dorvitra.yuewangmusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.dorvitra.yuewangmusic.alipay.AliPayBase;
import com.dorvitra.yuewangmusic.alipay.AliPayServer;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.bean.AccountBean;
import com.dorvitra.yuewangmusic.dialog.PayPasswordDialog;
import com.dorvitra.yuewangmusic.util.CommonUtil;
import com.dorvitra.yuewangmusic.util.MD5;
import com.dorvitra.yuewangmusic.view.SwitchButton;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：支付页面，支持乐王币支付和支付宝支付，乐王币支付前需输入支付密码
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    private AbTitleBar mAbTitleBar = null;
    /**
     * 支付金额
     */
    private TextView tv_paymoney;
    /**
     * 充值
     */
    private TextView tv_recharge;
    /**
     * Balance label; request_account() fills it as "余额<balance>元" each time the account is
     * fetched.
     */
    private TextView tv_bi;
    /**
     * Balance-payment switch; turning it on clears cb_zhi, so at most one method stays selected
     * through the listeners in listener().
     */
    private SwitchButton sb_bi;
    /**
     * Mirrors sb_bi and starts true, so balance payment is the preselected method.
     */
    private boolean isBi = true;

    private boolean isYuan=true;//输入金额人民币
    /**
     * 余额不足时显示的布局
     */
    private View linearLayout1;
    /**
     * Alipay checkbox; listener() disables it, so it changes only when doClick handles a tap on
     * the payl_ll_zhi row.
     */
    private CheckBox cb_zhi;
    /**
     * Mirrors cb_zhi through its change listener; match() reads it to choose the Alipay branch.
     */
    private boolean isZhi=false;
    /**
     * 支付宝支付选项布局
     */
    private View payl_ll_zhi;
    /**
     * 支付金额布局
     */
    private LinearLayout ll_money;
    /**
     * 扫描输入支付布局
     */
    private LinearLayout ll_scan;
    /**
     * 扫描支付金额输入框
     */
    private EditText et_scan;
    /**
     * 用户账户信息，支付时需要判断余额，支付密码
     */
    AccountBean accountBean;
    /**
     * 礼物及视频id
     */
    private String product_id;
    /**
     * 接收礼物用户id 接收视频用户id
     */
    private String accept_user_id;
    /**
     * 订单id
     */
    private String ordersId;
    /**
     * 支付金额
     */
    private int price;
    /**
     * 输入框中的支付金额
     */
    private String price_str;
    /**
     * 礼物名
     */
    private String productName;
    /**
     * 是否为礼物或视频支付（没有订单id时）
     */
    private boolean isOrder;
    /**
     * 默认支付方式
     */
    private String type="ALB_ALY";
    /**
     * 商户交易订单号
     */
    private String tradeno = "G"+CommonUtil.getUUID();
    /**
     * Re-validates the payment after a switch change, an amount edit or the delayed post in
     * upDateView; it only updates price_str and type and never sends a request.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // In order mode (isOrder false) the input text is copied into price_str; price itself
            // is not changed here.
            if(!isOrder){
                String price_temp = et_scan.getText().toString().trim();
                price_str=price_temp;
                TextUtils.isEmpty(price_temp);
            }

            try {
                // Amounts above 100000000 are rejected; a non-negative amount with balance
                // selected sets type to "YWB", otherwise type keeps its earlier value, "ALB_ALY"
                // at first.
                if(price>100000000){
                    myToast("超出最大交易金额");
                    et_scan.setText(String.format("%.2f",price));
                    return;
                }else if(price>=0){
                    if(isBi){//乐王币支付
                        type="YWB";
                    }
                }else{
                    myToast("输入支付金额格式错误");
                    return;
                }
            } catch (Exception e) {
                myToast( "输入支付金额格式错误");
                if(isOrder){
                    finish();
                }
                return;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_pay);
        // The order matters: initdata() must set isOrder and price before initViews() reads them,
        // and listener() comes last, so the setChecked and setText calls in upDateView() fire no
        // listener or text watcher.
        initTitle();
        initdata();
        initViews();
        listener();
    }

    @Override
    protected void onRestart() {
        // Re-fetching also refreshes accountBean, which match() and the password check read, and
        // the balance label, for example after a recharge.
        super.onRestart();
        //回到本页（如设置或找回支付密码后）重新获取账户信息
        request_account();
    }

    private void initTitle() {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.pay);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.pink900);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
    }

    /**
     * Reads the launch extras; price stays 0 when "price" is absent or 0, and isOrder becomes true
     * only when "ordersId" is null or empty, e.g. the "1,10" launch gives ordersId "1", price 10
     * and isOrder false.
     */
    private void initdata() {
        int price_temp = getIntent().getIntExtra("price", 0);
        if(price_temp!=0){
            price = price_temp;
        }
        productName = getIntent().getStringExtra("productName");
        product_id = getIntent().getStringExtra("productId");
        accept_user_id = getIntent().getStringExtra("userId");
        ordersId = getIntent().getStringExtra("ordersId");
        //订单支付
        if (!TextUtils.isEmpty(ordersId)){
            isOrder =false;
        }else {
            isOrder = true;
        }
    }


    private void initViews() {
        tv_paymoney = (TextView) findViewById(R.id.payt_tv_paymoney);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_bi = (TextView) findViewById(R.id.payt_tv_bi);
        sb_bi = (SwitchButton) findViewById(R.id.pays_sb_bi);
        linearLayout1=findViewById(R.id.linearLayout1);
        cb_zhi= (CheckBox) findViewById(R.id.payc_cb_zhi);
        payl_ll_zhi=findViewById(R.id.payl_ll_zhi);
        // A gift payment with no price makes the Alipay row not clickable.
        if(isOrder&&price==0){
            payl_ll_zhi.setClickable(false);
        }
        ll_money= (LinearLayout) findViewById(R.id.payl_ll_money);
        ll_scan= (LinearLayout) findViewById(R.id.payl_ll_scan);
        et_scan = (EditText) findViewById(R.id.paye_et_scan);
        //初始化页面
        upDateView();
    }
    /**
     * 刷新页面
     */
    private void upDateView() {
        if(isOrder){//礼物或视频支付界面
            ll_scan.setVisibility(View.INVISIBLE);
            ll_money.setVisibility(View.VISIBLE);
        }else {//扫描支付界面
            ll_scan.setVisibility(View.VISIBLE);
            ll_money.setVisibility(View.INVISIBLE);
        }
        //获取账户信息
        request_account();
        //设置支付金额
        if(isOrder){
            // A zero price leaves the amount text as laid out.
            if(price!=0){
                tv_paymoney.setText("￥ "+price);
            }
            // The validation runs 200 ms later, posted to the same handler that then receives
            // message 0.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 200);
        }else {
            // Order mode shows the fixed amount read-only; this runs before listener() attaches
            // the text watcher, so it does not reach the handler.
            et_scan.setText("￥ " + price);
            et_scan.setEnabled(false);
        }
        //设置默认选项
        sb_bi.setChecked(isBi);
        cb_zhi.setChecked(isZhi);

    }

    private void listener() {
        tv_recharge.setOnClickListener(this);
        // Checking the switch clears cb_zhi, whose own listener then resets isZhi; the handler
        // then re-checks the type with the new isBi.
        sb_bi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isBi = isChecked;
                if(isChecked){
                    cb_zhi.setChecked(false);
                }
                handler.sendEmptyMessage(0);
            }
        });
        // Disabled so the box ignores direct taps; doClick toggles it instead.
        cb_zhi.setEnabled(false);
        cb_zhi.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isZhi=isChecked;
            }
        });
        // Every change to the amount text sends message 0, so the handler re-checks on each
        // keystroke.
        et_scan.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 功能：支付宝支付页面 跳转
     * @param orderids 订单id列表
     * @param totalprice 总价
     * @param productName 商品名
     * @param mAc
     */
    public static void startThisActivity(List<String> orderids,String totalprice,String productName,Activity mAc){
        // Starts the page for a result with request code 1000, carrying the order id list, total
        // price and product name as extras.
        Intent intent = new Intent(mAc, PayActivity.class);
        intent.putExtra("orderids", (Serializable)orderids);
        intent.putExtra("totalprice", totalprice);
        intent.putExtra("productName", productName);
        mAc.startActivityForResult(intent,1000);
    }
    /**
     * 功能：支付页面跳转
     * @param ordersId 订单id和金额，以逗号分隔
     * @param mAc
     */
    public static void startThisActivity(String ordersId,Activity mAc){
        // ordersId is "id,price": "1,10" yields ordersId "1" and price 10; a string without a
        // comma makes orders_array[1] throw, and a non-integer price makes parseInt throw.
        Intent intent = new Intent(mAc, PayActivity.class);
        String[] orders_array=ordersId.split(",");//1,10
        intent.putExtra("ordersId", orders_array[0]);//订单id
        intent.putExtra("price",Integer.parseInt(orders_array[1]));
        mAc.startActivity(intent);
    }
    /**
     * 功能：支付宝支付页面  跳转(从fragment跳转）
     * @param orderids 订单id列表
     * @param totalprice 总价
     * @param productName 商品名
     * @param mAc
     * @param fragment
     */
    public static void startThisActivity_Fragment(List<String> orderids,String totalprice,String productName,Activity mAc, Fragment fragment){
        // Same extras as the list launcher, but started from the fragment with request code 111,
        // so the fragment receives the result.
        Intent intent = new Intent(mAc, PayActivity.class);
        intent.putExtra("orderids", (Serializable)orderids);
        intent.putExtra("totalprice", totalprice);
        intent.putExtra("productName", productName);
        fragment.startActivityForResult(intent,111);
    }

    /**
     * Handles clicks dispatched by view id: the Alipay row, cancel and OK.
     */
    public void doClick(View view){
        switch (view.getId()){
            case R.id.payl_ll_zhi:
                // Toggling cb_zhi fires its listener and updates isZhi; unchecking sb_bi fires its
                // listener too, and isBi is also set here directly.
                cb_zhi.setChecked(!isZhi);
                sb_bi.setChecked(false);
                isBi = false;
                break;
            case R.id.payt_tv_cancel:
                finish();
                break;
            case R.id.payt_tv_ok:
                //判断是否可以支付
                if(match()) {
                    final PayPasswordDialog dialog = new PayPasswordDialog(mAc);
                    dialog.setMoney("¥ " + price);
                    if (isBi) {
                        dialog.setType("乐王币");
                    }
                    dialog.setOnScanedListener(new PayPasswordDialog.OnScanedListener() {
                        @Override
                        public void onScan(String pass) {
                            // The typed password is hashed with MD5 and compared with the hash
                            // from the account; a mismatch only shows a toast and sends no
                            // payment.
                            String pass_md5 = MD5.md5(pass);
                            if (pass_md5.equals(accountBean.getPaypass())) {//校验支付密码
                                // isOrder true means a gift or video, sent to the bi_product
                                // endpoint; otherwise the order goes to bi_scan.
                                if (isOrder) {//判断扫描支付还是打赏(礼物/视频)支付
                                    request_pay_bi_gift();
                                } else {
                                    request_pay_bi_scan();
                                }
                            } else {
                                myToast("支付密码不正确");
                            }
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }
    /**
     * 功能：获取账户信息 网络请求
     */
    private void request_account() {
        // Loads the account for the local user; on a "success" result it replaces accountBean,
        // refreshes the balance label and may reveal the low-balance layout.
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
                        //刷新界面
                        tv_bi.setText("余额" + accountBean.getBalance()+"元");
                        // This only makes the layout visible, e.g. a balance of 5 against a price
                        // of 10 shows it.
                        if(accountBean.getBalance()<price){//余额不足
                            linearLayout1.setVisibility(View.VISIBLE);

                        }
                        // A non-empty stored hash sets the "payed" shared preference to true, the
                        // same key PayPasswordSetActivity sets after saving a password.
                        if(!TextUtils.isEmpty(accountBean.getPaypass())){
                            AbSharedUtil.putBoolean(PayActivity.this,"payed",true);
                        }
                    }else {
                        AbToastUtil.showToast(PayActivity.this,"服务器异常");
                    }
                } catch (JSONException e) {
                    // A parse error is only printed; accountBean keeps its previous value, which
                    // is null if no fetch has succeeded yet.
                    e.printStackTrace();
                }
            }
            @Override
            public void onStart() {}

            @Override
            public void onFinish() {}
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(PayActivity.this, error.getMessage());
            }
        });
    }
    /**
     * 功能：使用乐王币支付请求--礼物或视频
     */
    private void request_pay_bi_gift() {
        // Posts price, sender, receiver and gift id; a "success" reply shows a toast and closes
        // the page, and any other result shows a generic server error.
        AbLogUtil.d("paywithbi", "开始使用乐王币支付");
        AbRequestParams params = new AbRequestParams();
        String url = "http://203.0.113.10/shop/app/pay/bi_product/";
        params.put("price", price);//乐王币支付金额
        params.put("send_user_id", getLocalUserId());
        params.put("accept_user_id", accept_user_id);
        params.put("gift_id", product_id);

        httpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson=new Gson();
                try {
                    JSONObject jsonObject=new JSONObject(content);
                    String result=jsonObject.getString("result");
                    if(result.equals("success")){//操作成功
                        myToast("支付成功");
                        finish();
                    }else {
                        AbToastUtil.showToast(PayActivity.this,"服务器异常");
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
                AbToastUtil.showToast(PayActivity.this, error.getMessage());
            }
        });
    }
    /**
     * 功能：使用乐王币扫描支付请求
     */
    private void request_pay_bi_scan() {
        // Posts price, user id and order id to the scan endpoint; its success and failure handling
        // matches the gift request.
        AbLogUtil.d("paywithbi", "开始使用乐王币扫描支付");
        AbRequestParams params = new AbRequestParams();
        String url = "http://203.0.113.10/shop/app/pay/bi_scan/";
        params.put("price", price);//乐王币支付金额
        params.put("user_id", getLocalUserId());
        params.put("order_id", ordersId);
        httpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    if (result.equals("success")) {//操作成功
                        myToast("支付成功");
                        finish();
                    } else {
                        AbToastUtil.showToast(PayActivity.this, "服务器异常");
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
                AbToastUtil.showToast(PayActivity.this, error.getMessage());
            }
        });
    }
    /**
     * 用来判断能否提交表单的方法
     */
    private boolean match() {
        // Checks run in order: a zero price in order mode, then Alipay, then no method selected,
        // then low balance, and only then isPayed(true) decides.
        if(price==0&&!isOrder){
            myToast("请输入支付金额");
        }else  if(isZhi){//支付宝支付
            toAlipay();
        }
        else if(!isBi&&!isZhi){//若都不选择
            myToast("请选择支付方式(注:在线支付暂只支持支付宝)");
            return false;
        }else if(isBi&&accountBean!=null&&accountBean.getBalance()<price){//走乐王币支付
            myToast("乐王币余额不足,请充值或采用支付宝支付");
            return false;
        }else {
            return isPayed(true);
        }
        return false;
    }

    /**
     * 跳转支付宝支付
     */
    private void toAlipay() {
        // Both branches do nothing when no local user id is available.
        if(isOrder){
          String userid=getLocalUserId();
            if(!TextUtils.isEmpty(userid)){
                // Gift payments reuse the "G" trade number created with the activity and send the
                // payer and receiver as one "userid,accept_user_id" string.
                AliPayServer.toPay(tradeno, productName,userid+","+accept_user_id,product_id,String.valueOf(price), new AliPayBase.OnPayListener() {
                    /*购买成功回调*/
                    @Override
                    public void onSuccess(String res) {
                        myToast("支付成功");
                        finish();
                    }
                    /*购买失败回调*/
                    @Override
                    public void onFailed(String msg) {
                        myToast("支付失败");
                    }
                    /*购买等待结果回调*/
                    @Override
                    public void on8000() {
                        myToast("等待支付结果确认");
                    }
                });
            }
        }else {
            String userid=getLocalUserId();
            if(!TextUtils.isEmpty(userid)){
            // Each order payment attempt gets a fresh "S"-prefixed trade number, replacing the
            // field's value.
            tradeno = "S"+CommonUtil.getUUID();

                AliPayServer.toPay_scan(tradeno, "乐王空间消费",userid,ordersId,String.valueOf(price), new AliPayBase.OnPayListener() {
                    /*购买成功回调*/
                    @Override
                    public void onSuccess(String res) {
                        myToast("支付成功");
                        finish();
                    }
                    /*购买失败回调*/
                    @Override
                    public void onFailed(String msg) {
                        myToast("支付失败");
                    }
                    /*购买等待结果回调*/
                    @Override
                    public void on8000() {
                        myToast("等待支付结果确认");
                    }
                });
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the recharge page; coming back to this page runs onRestart, which reloads the
            // balance.
            case R.id.tv_recharge:
                CommonUtil.gotoActivity(PayActivity.this,RechargeActivity.class,false);
                break;

            default:
                break;
        }
    }
}
