package com.dorvitra.yuewangmusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvitra.yuewangmusic.FindPayPassActivity;
import com.dorvitra.yuewangmusic.R;

/**
 * 输入支付密码的对话框：显示支付金额和方式，输满6位数字后回调并关闭；"忘记密码"进入找回支付密码
 */
public class PayPasswordDialog extends Dialog {
	private TextView tv_money;
	private TextView tv_type;
	private OnScanedListener listener;

	public interface OnScanedListener {
		void onScan(String pass);
	}

	public PayPasswordDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pay_password);
		tv_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_type = (TextView) findViewById(R.id.tv_pay_type);
		final EditText et_password = (EditText) findViewById(R.id.et_pay_password);
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 6) {
					dismiss();
					if (listener != null) {
						listener.onScan(s.toString());
					}
				}
			}
		});
		findViewById(R.id.tv_forget_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				getContext().startActivity(new Intent(getContext(), FindPayPassActivity.class));
			}
		});
	}

	public void setMoney(String money) {
		tv_money.setText(money);
	}

	public void setType(String type) {
		tv_type.setText(type);
	}

	public void setOnScanedListener(OnScanedListener listener) {
		this.listener = listener;
	}
}
