/*
 * Reads a top-up amount and, when it parses as a positive number, starts AliPayServer.toPay with a
 * new trade number, the local user id and the entered text. Success shows a toast and closes the
 * screen, while a failed or pending result only shows a toast.
 */
package com.dorvitra.yuewangmusic;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ab.view.titlebar.AbTitleBar;
import com.dorvitra.yuewangmusic.alipay.AliPayBase;
import com.dorvitra.yuewangmusic.alipay.AliPayServer;
import com.dorvitra.yuewangmusic.base.BaseActivity;
import com.dorvitra.yuewangmusic.constant.Constant;
import com.dorvitra.yuewangmusic.util.CommonUtil;

/**
 * 功能：乐王币充值，通过支付宝支付
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private AbTitleBar mAbTitleBar = null;
    /**
     * 充值金额输入框
     */
    private EditText et_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_recharge);
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("充值");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.color.pink900);
        mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        et_money = (EditText) findViewById(R.id.et_money);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String money = et_money.getText().toString().trim();
        // Stays 0 when the text is not a number, so the check below rejects it just like a zero or
        // negative amount.
        double amount = 0;
        try {
            amount = Double.parseDouble(money);
        } catch (NumberFormatException e) {
        }
        if (amount <= 0) {
            myToast("请输入充值金额");
            return;
        }
        // The trade number is the PAY_RECHARGE prefix followed by a new UUID, so each click makes
        // a distinct order.
        String tradeno = Constant.PAY_RECHARGE + CommonUtil.getUUID();
        // The trimmed text is sent rather than the parsed double; for example, "10.50" goes
        // exactly as typed.
        AliPayServer.toPay(tradeno, "乐王币充值", getLocalUserId(), "", money, new AliPayBase.OnPayListener() {
            /*充值成功回调*/
            @Override
            public void onSuccess(String res) {
                myToast("支付成功");
                finish();
            }
            /*充值失败回调*/
            @Override
            public void onFailed(String msg) {
                myToast("支付失败");
            }
            /*充值等待结果回调*/
            @Override
            public void on8000() {
                // Leaves the screen open while the result is still unconfirmed.
                myToast("等待支付结果确认");
            }
        });
    }
}
