/*
 * Runs PaymentHelper.pay end to end against the wallet in the test backend as a signed-in user.
 * Results come back through one shared callback that writes a short outcome string. One test
 * recharges and follows the waiting screen until the trade is marked paid. The other walks a
 * balance payment through no pay password, no money, a wrong password and success.
 */
package com.quataren.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quataren.common.data.PaymentParameter;
import com.quataren.exp.R;
import com.quataren.exp.activity.PaymentResultWaittingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.WalletApi;
import backend.SignedIn;

import com.quataren.common.context.AppContext;
import com.quataren.exp.utils.Utility;

@RunWith(RobolectricTestRunner.class)
public class PaymentHelperTest {

	private Activity activity;
	private Data.User me;
	/**
	 * Holds the last callback result as text: 'trade <num>', 'failure <code>' or 'set pay
	 * password'.
	 */
	private final String[] outcome = new String[1];

	private final PayResultCallback callback = new PayResultCallback() {
		@Override
		public void onSuccess(String tradeNum) {
			outcome[0] = "trade " + tradeNum;
		}

		@Override
		public void onFailure(int resultCode) {
			outcome[0] = "failure " + resultCode;
		}

		@Override
		public void onNeedSetPayPassword() {
			outcome[0] = "set pay password";
		}
	};

	@Before
	public void setUp() throws Exception {
		Backend.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		me = SignedIn.as("13800000001", "张律师");
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** As ReChargeActivity builds it: trade type 88 to the user's own account. */
	private PaymentParameter recharge(int payMod, float fee) {
		PaymentParameter p = new PaymentParameter();
		p.setPayMod(payMod);
		p.setFee(fee);
		p.setTradeType(88);
		p.setDestinationType(2);
		p.setDescription("充值");
		p.setServiceName("账户充值");
		p.setDestinationID(me.uid);
		return p;
	}

	private String pay(PaymentParameter p) throws Exception {
		// Cleared first so the wait ends on this payment's callback, not an earlier one.
		outcome[0] = null;
		PaymentHelper.getInstance().pay(activity, p, callback);
		SignedIn.await(() -> outcome[0] != null);
		return outcome[0];
	}

	@Test
	public void alipayRechargeWaitsUnpaidUntilThePaymentServiceReportsIt() throws Exception {
		String result = pay(recharge(1, 100));
		assertTrue(result, result.startsWith("trade T"));
		String tradeNum = result.substring("trade ".length());
		// Nothing is credited while the trade is unpaid.
		assertEquals(0, WalletApi.balanceOf(me.uri), 0);

		PaymentResultWaittingActivity waiting = Robolectric.buildActivity(PaymentResultWaittingActivity.class,
				new Intent().putExtra("tradeNum", tradeNum)).setup().get();
		TextView status = (TextView) waiting.findViewById(R.id.payment_result_status_tv);
		// The waiting screen shows its pending text before the payment is confirmed.
		SignedIn.await(() -> "等待支付结果…".equals(status.getText().toString()));

		assertTrue(WalletApi.setPaid(tradeNum));
		// Advances the main looper clock by 3 s so delayed work the waiting screen posted, such as
		// its next status check, gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		SignedIn.await(() -> "支付成功".equals(status.getText().toString()));
		assertEquals(100, WalletApi.balanceOf(me.uri), 0);
	}

	@Test
	public void balancePaymentNeedsAPayPasswordAndEnoughMoney() throws Exception {
		Data.User lawyer = AccountApi.addAccount("13800000002", Utility.encripher("secret1"), "李律师");
		PaymentParameter service = new PaymentParameter();
		service.setPayMod(0);
		service.setFee(30);
		service.setTradeType(99);
		service.setDestinationType(2);
		service.setDestinationID(lawyer.uid);
		service.setMsgID("m1");
		service.setChatGroupId("g1");

		// The signed-in user starts with no pay password, so pay stops before any trade.
		assertEquals("set pay password", pay(service));

		WalletApi.setPayPassword(me, Utility.encripher("123456"));
		// Marks the local user as having a pay password too, matching the wallet change just made.
		AppContext.getCurrentUser().setPayPwd(1);
		service.setPayPassword("123456");
		// The right password with a balance of 0 gives failure 4.
		assertEquals("failure 4", pay(service));

		// Recharges 50 and marks it paid, so the balance covers the fee of 30.
		WalletApi.setPaid(pay(recharge(2, 50)).substring("trade ".length()));
		service.setPayPassword("654321");
		// With enough money, a wrong password gives failure 2.
		assertEquals("failure 2", pay(service));
		service.setPayPassword("123456");
		assertTrue(pay(service).startsWith("trade "));
		// 50 minus 30 leaves 20 for the payer, and the lawyer receives the 30.
		assertEquals(20, WalletApi.balanceOf(me.uri), 0);
		assertEquals(30, WalletApi.balanceOf(lawyer.uri), 0);
	}
}
