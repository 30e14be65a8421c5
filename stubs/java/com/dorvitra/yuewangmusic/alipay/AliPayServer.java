// Stand-in for the Alipay payment service (billing, not rebuilt): every payment answers unpaid.
package com.dorvitra.yuewangmusic.alipay;

import android.os.Handler;
import android.os.Looper;

public class AliPayServer {
	private static boolean paid;

	/** Only a test calls this, to have the following payments answer paid. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static void toPay(String tradeNo, String subject, String body, String productId, String price,
			AliPayBase.OnPayListener listener) {
		answer(listener);
	}

	public static void toPay_scan(String tradeNo, String subject, String body, String orderId, String price,
			AliPayBase.OnPayListener listener) {
		answer(listener);
	}

	private static void answer(final AliPayBase.OnPayListener listener) {
		final boolean answerPaid = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answerPaid) {
					listener.onSuccess("9000");
				} else {
					listener.onFailed("未支付");
				}
			}
		});
	}
}
