/*
 * Exercises gifting and payment against the replacement server. It covers balance payments guarded
 * by an MD5-hashed pay password, the unpaid answer of the payment path set by
 * AliPayServer.setPaid, recharge, and the paged account history. It also covers setting, changing
 * and SMS-resetting the pay password, and paying an order read from a QR code shown to the camera.
 * Each test starts PayActivity, or the screen before it, with the extras those screens expect and
 * enters data through views and the password dialog. It then reads balances, records and hashes
 * back from server.data() through find. Account loading happens in the background, so steps wait
 * for toasts or the shown balance before acting.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.dorvitra.yuewangmusic.alipay.AliPayServer;
import com.dorvitra.yuewangmusic.scan.CaptureActivity;
import com.dorvitra.yuewangmusic.util.MD5;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gifts and payment: a gift paid with 乐王币 and the pay password, the Alipay and recharge
 * paths (the billing stand-in answers unpaid), the account history, setting and resetting the
 * pay password, and scan-to-pay.
 */
public class PayTest extends AppTest {
	/**
	 * Account ids from the seed data; GUITAR is the gift id the gift screen charges 50 for.
	 */
	static final String LEYOU = "ff63b3473ef04a0da3b3c968e9c816cf";
	static final String XIAOYU = "9072476a4f9369cc6b9a5d71c7fdbc83";
	static final String AJIE = "736fd5af7cceeb013ba6d966a5050519";
	static final String GUITAR = "ece4c9330c87d6d0d517ac2355ff64f8";

	@Test
	public void giftPaidWithBalanceAndPayPassword() throws Exception {
		login(LEYOU);
		GiftActivity gifts = start(GiftActivity.class, new Intent().putExtra("user_id", XIAOYU));
		GridView grid = gifts.findViewById(R.id.gridview);
		// Four gifts are listed; position 1 is the guitar at 50.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		assertTrue(shownText(grid).contains("吉他\n50乐王币"));
		grid.performItemClick(null, 1, 1);
		PayActivity pay = (PayActivity) startNext();
		// Waiting for the balance line ensures the account has been read before pay is pressed.
		waitFor(() -> shownText(pay.findViewById(R.id.payt_tv_bi)).equals("余额500.0元\n"));
		assertTrue(shownText(pay.getWindow().getDecorView()).contains("￥ 50"));

		enterPayPassword(pay, "111111");
		waitForToast("支付密码不正确");
		// After the refused attempt the dialog opens again, and the right password takes 50 off
		// 500, leaving 450.
		enterPayPassword(pay, "666666");
		waitForToast("支付成功");
		assertTrue(pay.isFinishing());
		assertEquals(450, account(LEYOU).get("balance").getAsInt());
		assertTrue(gifts(XIAOYU).contains(LEYOU + ">" + GUITAR));
	}

	@Test
	public void alipayAnswersUnpaidAndNothingIsRecorded() throws Exception {
		login(LEYOU);
		PayActivity pay = startGiftPay(XIAOYU);
		// Switches the payment method away from the balance, so no password dialog appears.
		pay.findViewById(R.id.payl_ll_zhi).performClick();
		pay.findViewById(R.id.payt_tv_ok).performClick();
		waitForToast("支付失败");
		assertTrue(!pay.isFinishing());
		assertEquals(500, account(LEYOU).get("balance").getAsInt());
		// These are the seed counts, so any record written for the failed payment would change
		// them.
		assertEquals(6, server.data().getAsJsonArray("payRecords").size());
		assertEquals(3, server.data().getAsJsonArray("userGifts").size());
	}

	@Test
	public void shortBalanceLeadsToRechargeThatAnswersUnpaid() throws Exception {
		login(AJIE);
		PayActivity pay = startGiftPay(XIAOYU);
		View row = pay.findViewById(R.id.linearLayout1);
		waitFor(() -> row.getVisibility() == View.VISIBLE);
		// With a balance of 5 against a price of 50, pay stops at the shortfall toast and opens no
		// password dialog.
		pay.findViewById(R.id.payt_tv_ok).performClick();
		waitForToast("乐王币余额不足,请充值或采用支付宝支付");
		assertTrue(ShadowDialog.getLatestDialog() == null);

		pay.findViewById(R.id.tv_recharge).performClick();
		Activity recharge = startNext();
		assertTrue(recharge instanceof RechargeActivity);
		EditText money = recharge.findViewById(R.id.et_money);
		// Zero counts as no amount and is refused with a toast.
		money.setText("0");
		recharge.findViewById(R.id.tv_ok).performClick();
		waitForToast("请输入充值金额");
		money.setText("100");
		recharge.findViewById(R.id.tv_ok).performClick();
		waitForToast("支付失败");
		// The unpaid answer leaves the balance at 5 and the recharge screen open for another try.
		assertEquals(5, account(AJIE).get("balance").getAsInt());
		assertTrue(!recharge.isFinishing());

		// The paid flag is static and shared by all tests, so the finally block turns it back off
		// even when an assertion fails.
		AliPayServer.setPaid(true);
		try {
			recharge.findViewById(R.id.tv_ok).performClick();
			waitForToast("支付成功");
			assertTrue(recharge.isFinishing());
		} finally {
			AliPayServer.setPaid(false);
		}
	}

	@Test
	public void accountHistoryListsPaymentsWithSigns() throws Exception {
		login(LEYOU);
		UserAccountActivity account = start(UserAccountActivity.class, new Intent().putExtra("account", 500.0));
		ListView list = account.findViewById(R.id.mListView);
		// This account has three payment records, shown with a minus for spending and a plus for
		// recharging.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		String shown = shownText(account.getWindow().getDecorView());
		assertTrue(shown, shown.contains("500.0"));
		assertTrue(shown, shown.contains("送礼物\n2024-06-04 10:00:00\n-50"));
		assertTrue(shown, shown.contains("充值\n2024-06-01 10:00:00\n+600"));
		account.findViewById(R.id.tv_recharge).performClick();
		assertEquals(RechargeActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// 11 records: the second page, missed offline and on a failure, comes on the next pull.
		synchronized (server.data()) {
			for (int i = 0; i < 8; i++) {
				// Eight deep copies of the first record, each its own object, join the three this
				// account already has.
				server.data().getAsJsonArray("payRecords").add(server.data().getAsJsonArray("payRecords").get(0).deepCopy());
			}
		}
		UserAccountActivity more = start(UserAccountActivity.class, new Intent().putExtra("account", 500.0));
		ListView pages = more.findViewById(R.id.mListView);
		waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 10);
		// nextPageAfterFailures is given the list and the footer view that asks for the next page.
		nextPageAfterFailures(pages, ((AbPullToRefreshView) more.findViewById(R.id.abPullRefreshView)).getFooterView(), true);
	}

	@Test
	public void firstPaymentSetsPayPasswordThenPays() throws Exception {
		login(XIAOYU);
		PayActivity pay = startGiftPay(LEYOU);
		pay.findViewById(R.id.payt_tv_ok).performClick();
		Activity set = startNext();
		// With no pay password stored, pressing pay opens the set screen instead of the dialog,
		// and that screen hides its old-password field.
		assertTrue(set instanceof PayPasswordSetActivity);
		TextView title = set.findViewById(R.id.tv_pass_title);
		waitFor(() -> title.getText().toString().equals("您还没有设置支付密码，请输入新的支付密码"));
		assertEquals(View.GONE, set.findViewById(R.id.safe_et_old).getVisibility());
		submitPayPassword(set, "", "123456");
		waitForToast("修改成功");
		// The server keeps only the MD5 hash, so the check compares against MD5.md5 of the entered
		// text.
		assertEquals(MD5.md5("123456"), account(XIAOYU).get("paypass").getAsString());

		// back on the same pay screen, the new password pays
		comeBack(pay);
		enterPayPassword(pay, "123456");
		waitForToast("支付成功");
		// The 50 payment leaves 150.
		assertEquals(150, account(XIAOYU).get("balance").getAsInt());

		// changing it needs the old one
		Activity change = start(PayPasswordSetActivity.class, new Intent());
		// The test submits only once the screen's accountBean field is set. Before that a confirm
		// is ignored, as the last test shows.
		waitFor(() -> ReflectionHelpers.getField(change, "accountBean") != null);
		assertEquals("修改支付密码", ((TextView) change.findViewById(R.id.tv_pass_title)).getText().toString());
		submitPayPassword(change, "", "654321");
		waitForToast("原密码不能为空");
		submitPayPassword(change, "111111", "654321");
		waitForToast("原密码错误");
		submitPayPassword(change, "123456", "654321");
		waitForToast("修改成功");
		assertEquals(MD5.md5("654321"), account(XIAOYU).get("paypass").getAsString());
	}

	@Test
	public void payPasswordResetBySmsFromTheDialog() throws Exception {
		login(LEYOU);
		PayActivity pay = startGiftPay(XIAOYU);
		pay.findViewById(R.id.payt_tv_ok).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_forget_password).performClick();
		// The forgot-password link closes the dialog before opening the reset screen.
		assertTrue(!dialog.isShowing());
		Activity find = startNext();
		assertTrue(find instanceof FindPayPassActivity);
		((TextView) find.findViewById(R.id.et_mobile)).setText("13800000001");
		find.findViewById(R.id.tv_get_code).performClick();
		// The code is read from the server's captchas table once the request has stored it.
		waitFor(() -> captcha("13800000001") != null);
		((TextView) find.findViewById(R.id.et_code)).setText(captcha("13800000001"));
		((TextView) find.findViewById(R.id.safe_et_new)).setText("654321");
		((TextView) find.findViewById(R.id.safe_et_renew)).setText("654321");
		find.findViewById(R.id.saft_tv_ok).performClick();
		waitForToast("修改成功");
		assertEquals(MD5.md5("654321"), account(LEYOU).get("paypass").getAsString());

		// back on the same pay screen, the old password is refused and the new one pays
		comeBack(pay);
		enterPayPassword(pay, "666666");
		waitForToast("支付密码不正确");
		enterPayPassword(pay, "654321");
		waitForToast("支付成功");
	}

	@Test
	public void scannedOrderIsPaidWithBalance() throws Exception {
		login(LEYOU);
		// Granted so the capture screen can open the camera it reads frames from.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		startMain().findViewById(R.id.top_left).performClick();
		CaptureActivity capture = (CaptureActivity) startNext();
		handFrame(capture, "not an order");
		waitForToast("不是支付二维码");
		// Text in order-id,price form is accepted: the capture screen closes and a pay screen
		// opens for 30.
		handFrame(capture, "order1001,30");
		assertTrue(capture.isFinishing());
		PayActivity pay = (PayActivity) startNext();
		assertEquals("￥ 30", ((TextView) pay.findViewById(R.id.paye_et_scan)).getText().toString());
		waitFor(() -> shownText(pay.findViewById(R.id.payt_tv_bi)).equals("余额500.0元\n"));
		enterPayPassword(pay, "666666");
		waitForToast("支付成功");
		// 500 − 30 = 470, and the order row is marked paid.
		assertEquals(470, account(LEYOU).get("balance").getAsInt());
		assertTrue(order("order1001").get("paid").getAsBoolean());
	}

	@Test
	public void paidOrderIsNotPaidTwice() throws Exception {
		login(LEYOU);
		Intent intent = new Intent().putExtra("ordersId", "order1002").putExtra("price", 20);
		PayActivity pay = start(PayActivity.class, intent);
		waitFor(() -> shownText(pay.findViewById(R.id.payt_tv_bi)).equals("余额500.0元\n"));
		enterPayPassword(pay, "666666");
		// The server refuses this payment, so the pay screen shows its error toast and the balance
		// is not charged.
		waitForToast("服务器异常");
		assertEquals(500, account(LEYOU).get("balance").getAsInt());
	}

	/** The intent GiftActivity sends for the guitar. */
	private PayActivity startGiftPay(String receiver) throws Exception {
		Intent intent = new Intent().putExtra("userId", receiver).putExtra("productId", GUITAR)
				.putExtra("price", 50).putExtra("productName", "吉他");
		PayActivity pay = start(PayActivity.class, intent);
		// Returns once the balance line shows, so callers may press pay.
		waitFor(() -> shownText(pay.findViewById(R.id.payt_tv_bi)).startsWith("余额"));
		return pay;
	}

	/** The pay screen returns to the front once the screen it opened is closed. */
	private void comeBack(PayActivity pay) throws Exception {
		TextView balance = pay.findViewById(R.id.payt_tv_bi);
		// Cleared first so the wait below cannot pass on the old text. onRestart is called by
		// reflection because the test never really leaves the screen and returns to it.
		balance.setText("");
		ReflectionHelpers.callInstanceMethod(pay, "onRestart");
		waitFor(() -> balance.getText().length() > 0);
	}

	private void enterPayPassword(PayActivity pay, String password) {
		pay.findViewById(R.id.payt_tv_ok).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_pay_password)).setText(password);
		// Setting the text alone closes the dialog, with no confirm click.
		assertTrue(!dialog.isShowing());
	}

	private void submitPayPassword(Activity set, String old, String password) {
		((TextView) set.findViewById(R.id.safe_et_old)).setText(old);
		((TextView) set.findViewById(R.id.safe_et_new)).setText(password);
		((TextView) set.findViewById(R.id.safe_et_renew)).setText(password);
		set.findViewById(R.id.saft_tv_ok).performClick();
	}

	/** A preview frame (its luminance plane) holding the text as a QR code, handed to the camera. */
	private void handFrame(CaptureActivity capture, String text) throws Exception {
		// Reads the camera the capture screen opened from its private field, so that camera's
		// shadow can deliver a frame.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// Sized as a YUV 4:2:0 frame: width × height luma bytes, then half as many chroma bytes
		// (12 bytes for a 4×2 preview). Only the luma plane is filled, with dark QR modules set to
		// 0 and light ones to 255, while the chroma stays zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		// Runs the preview callback the screen registered, as if the camera had produced this
		// frame.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private JsonObject account(String userId) {
		return find("accounts", "users_id", userId);
	}

	private JsonObject order(String orderId) {
		return find("orders", "order_id", orderId);
	}

	private String captcha(String mobile) {
		JsonObject c = find("captchas", "mobile", mobile);
		// Null until a code exists for the number, which lets waitFor poll on it.
		return c == null ? null : c.get("code").getAsString();
	}

	/** "sender>gift" for each gift the user received. */
	private String gifts(String userId) {
		StringBuilder sb = new StringBuilder();
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("userGifts")) {
				JsonObject g = e.getAsJsonObject();
				if (g.get("accept_user_id").getAsString().equals(userId)) {
					sb.append(g.get("send_user_id").getAsString()).append('>').append(g.get("gift_id").getAsString()).append('\n');
				}
			}
		}
		return sb.toString();
	}

	private JsonObject find(String table, String key, String value) {
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray(table)) {
				// Returns the first row whose key equals value, or null when none does.
				if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	@Test
	public void confirmBeforeTheAccountIsReadDoesNothing() throws Exception {
		login(XIAOYU);
		// With the server down the account is never read, so the confirm below must leave the
		// screen open.
		server.stop();
		Activity set = start(PayPasswordSetActivity.class, new Intent());
		submitPayPassword(set, "", "123456");
		assertTrue(!set.isFinishing());
	}
}
