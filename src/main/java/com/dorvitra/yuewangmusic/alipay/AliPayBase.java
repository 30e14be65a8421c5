/*
 * Callback contract a payment reports to: success, failure, or result still pending.
 */
package com.dorvitra.yuewangmusic.alipay;

/**
 * 支付宝支付的结果回调
 */
public class AliPayBase {

	public interface OnPayListener {
		/** 支付成功 */
		void onSuccess(String res);

		/** 支付失败 */
		void onFailed(String msg);

		/** 支付结果确认中（状态码8000） */
		void on8000();
	}
}
