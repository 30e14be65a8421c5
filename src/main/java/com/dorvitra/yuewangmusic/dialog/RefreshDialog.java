package com.dorvitra.yuewangmusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvitra.yuewangmusic.util.CommonUtil;

/**
 * 加载中的对话框
 */
public class RefreshDialog {

	public static Dialog createLoadingDialog(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = CommonUtil.dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中...");
		tv.setPadding(padding, 0, 0, 0);
		layout.addView(tv);

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		return dialog;
	}
}
