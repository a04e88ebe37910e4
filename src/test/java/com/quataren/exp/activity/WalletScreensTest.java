/*
 * Exercises the wallet screens and the payment rules they depend on, with me signed in and a
 * second account as payee. Payments go through pay(), which fills a PaymentParameter and hands it
 * to PaymentHelper. It then blocks on SignedIn.await until one of the three callbacks writes into
 * outcome. Each test seeds backend state first: recharges, pay password, coupons or charges. It
 * then opens a screen and compares the shown text with numbers derived from that state.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.data.PaymentParameter;
import com.quataren.common.pay.PayResultCallback;
import com.quataren.common.pay.PaymentHelper;
import com.quataren.exp.R;
import com.quataren.exp.data.CashCoupon;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.WalletApi;
import backend.SignedIn;

import com.quataren.common.context.AppContext;
import com.quataren.exp.utils.Utility;

/**
 * Wallet screens that no path of the app reaches (trade history: its hub row is hidden by the code;
 * receivables: no caller) and the rules the wallet jobs rest on, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

	private Activity host;
	private Data.User me;
	private Data.User client;
	/**
	 * A one-slot array, so the anonymous callback in pay() can store its result while the field
	 * itself stays final. Null means no callback has run yet.
	 */
	private final String[] outcome = new String[1];

	@Before
	public void setUp() throws Exception {
		Backend.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		me = SignedIn.as("13900000001", "张律师");
		client = AccountApi.addAccount("13900000002", Utility.encripher("secret1"), "王先生");
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** I pay through PaymentHelper, as the app's payment screens do; returns the outcome. */
	private String pay(int payMod, int tradeType, Data.User dest, float fee, String password) throws Exception {
		PaymentParameter p = new PaymentParameter();
		p.setPayMod(payMod);
		p.setFee(fee);
		p.setTradeType(tradeType);
		// Every payment in these tests goes to destination type 2, with the payee's uid as
		// destination id.
		p.setDestinationType(2);
		p.setDestinationID(dest.uid);
		// Trade type 88 gets the recharge description, and any other type gets the
		// consultation-service one.
		p.setDescription(tradeType == 88 ? "充值" : "图文咨询服务");
		// A null password leaves the parameter's pay password unset; the recharge in the history
		// test is made this way.
		if (password != null) {
			p.setPayPassword(password);
		}
		// Cleared before each payment, so the await below cannot pass on a result left by an
		// earlier call.
		outcome[0] = null;
		PaymentHelper.getInstance().pay(host, p, new PayResultCallback() {
			public void onSuccess(String tradeNum) {
				outcome[0] = tradeNum;
			}

			public void onFailure(int resultCode) {
				outcome[0] = "failure " + resultCode;
			}

			public void onNeedSetPayPassword() {
				outcome[0] = "set pay password";
			}
		});
		SignedIn.await(() -> outcome[0] != null);
		return outcome[0];
	}

	@Test
	public void tradeHistoryListsTradesAndOpensTheirDetail() throws Exception {
		havePayPassword();
		// 50 is recharged and marked paid, then 30 is paid to the client. That leaves 50 − 30 =
		// 20, the balance the newest row must show as 余额：20.00.
		WalletApi.setPaid(pay(1, 88, me, 50, null));
		String service = pay(0, 2, client, 30, "123456");

		TradeHistoryActivity history = Robolectric.buildActivity(TradeHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_trade_history);
		// Two trades give an adapter count of 4. The trades sit at positions 1 (newest, the 30
		// payment) and 2 (the 50 recharge).
		SignedIn.await(() -> list.getAdapter().getCount() == 4);
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("王先生", ((TextView) newest.findViewById(R.id.tv_trade_style)).getText().toString());
		assertEquals("-30", ((TextView) newest.findViewById(R.id.tv_trade_money)).getText().toString());
		assertEquals("余额：20.00", ((TextView) newest.findViewById(R.id.tv_trade_account_money)).getText().toString());
		View recharge = list.getAdapter().getView(2, null, list);
		assertEquals("+50", ((TextView) recharge.findViewById(R.id.tv_trade_money)).getText().toString());
		assertEquals("企业圈充值", ((TextView) recharge.findViewById(R.id.tv_trade_style)).getText().toString());

		// Tapping the service payment must start the detail screen with its trade number and trade
		// type 2. The test then builds that screen from the very same intent.
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(history).getNextStartedActivity();
		assertEquals(service, detail.getStringExtra("trade_no"));
		assertEquals(2, detail.getIntExtra("TradeType", 0));
		PaymentDetailActivity screen = Robolectric.buildActivity(PaymentDetailActivity.class, detail).setup().get();
		TextView status = (TextView) screen.findViewById(R.id.payment_detail_status_tv);
		SignedIn.await(() -> "交易成功".equals(status.getText().toString()));
		assertEquals("30.00元", ((TextView) screen.findViewById(R.id.payment_detail_money_tv)).getText().toString());
		assertEquals("王先生", ((TextView) screen.findViewById(R.id.payment_detail_dest_tv)).getText().toString());
	}

	/**
	 * Sets the password in the backend and also flags the signed-in AppContext user as having one,
	 * so the app-side user and the backend agree.
	 */
	private void havePayPassword() {
		WalletApi.setPayPassword(me, Utility.encripher("123456"));
		AppContext.getCurrentUser().setPayPwd(1);
	}

	/**
	 * Fills in the old, new and repeated passwords, taps OK, and returns the screen so callers can
	 * check whether it finished.
	 */
	private ResetPayPwdActivity changePayPassword(String old, String fresh, String repeat) {
		ResetPayPwdActivity screen = Robolectric.buildActivity(ResetPayPwdActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.old_pay_pwd)).setText(old);
		((EditText) screen.findViewById(R.id.reset_pay_pwd)).setText(fresh);
		((EditText) screen.findViewById(R.id.reset_pay_repwd)).setText(repeat);
		screen.findViewById(R.id.btn_reset_pay_pwd_ok).performClick();
		return screen;
	}

	@Test
	public void changingThePayPasswordNeedsTheOldOne() throws Exception {
		havePayPassword();

		ResetPayPwdActivity same = changePayPassword("123456", "123456", "123456");
		// The same-as-old check is expected at once, with no await, and the screen stays open.
		assertEquals("新密码与旧密码不能相同！", ShadowToast.getTextOfLatestToast());
		assertFalse(same.isFinishing());

		ResetPayPwdActivity wrong = changePayPassword("111111", "654321", "654321");
		// A wrong old password is reported only after the backend answers, hence the await. The
		// screen still stays open.
		SignedIn.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wrong.isFinishing());

		ResetPayPwdActivity right = changePayPassword("123456", "654321", "654321");
		SignedIn.await(right::isFinishing);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		// the new password is the one payments take: with no money it gets past the password to "no balance"
		assertEquals("failure 4", pay(0, 2, client, 1, "654321"));
		// Nothing was recharged in this test. The old password now gets 2, unlike the 4 the new
		// one got just above.
		assertEquals("failure 2", pay(0, 2, client, 1, "123456"));
	}

	@Test
	public void contactsCardsShowInGridsAndActivationReachesTheList() throws Exception {
		// Two coupons go from me to the client: one with t 2, and one with t 1 carrying a name, a
		// 500 amount and an af of 10. The check screen is expected to put one in each grid.
		WalletApi.issueCoupon(me.uri, new JSONObject().put("du", client.uri).put("t", "2").put("c", "100")
				.put("et", String.valueOf(System.currentTimeMillis() + 86400000L)).put("ne", "咨询费"));
		String card = WalletApi.issueCoupon(me.uri, new JSONObject().put("du", client.uri).put("t", "1")
				.put("n", "年度顾问卡").put("c", "500").put("af", "10").put("ot", 50)
				.put("et", String.valueOf(System.currentTimeMillis() + 86400000L)).put("ne", "合同审查"));

		ChcekPreferentialCardActivity check = Robolectric.buildActivity(ChcekPreferentialCardActivity.class,
				new Intent().putExtra("uri", client.uri).putExtra("name", "王先生")).setup().get();
		GridView vouchers = (GridView) check.findViewById(R.id.preferential_card_chit_gv);
		GridView cards = (GridView) check.findViewById(R.id.preferential_card_gv);
		SignedIn.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
		assertEquals(1, vouchers.getAdapter().getCount());
		CashCoupon coupon = (CashCoupon) cards.getAdapter().getItem(0);
		assertEquals(card, coupon.getCoupon_id());
		// The card starts inactive, as 0.
		assertEquals(0, coupon.getIs_active());

		// the contact pays the activation fee (payment service): the card turns active, the fee is income
		WalletApi.activateCoupon(card);
		// The balance rises by exactly the card's af of 10, since nothing else was ever paid to me
		// here.
		assertEquals(10, WalletApi.balanceOf(me.uri), 0);

		// The list carries the coupon read before activation, still marked 0. An active flag in
		// the grid can therefore only come from the details screen's result.
		ArrayList<CashCoupon> list = new ArrayList<>();
		list.add(coupon);
		ShowCashCouponActivity show = Robolectric.buildActivity(ShowCashCouponActivity.class,
				new Intent().putExtra("cashCouponList", list).putExtra("whichKind", 1)).setup().get();
		GridView grid = (GridView) show.findViewById(R.id.show_cash_coupon_gv);
		shadowOf(grid).performItemClick(0);
		Intent open = shadowOf(show).getNextStartedActivity();
		ActivityController<CashCouponDetailsActivity> details =
				Robolectric.buildActivity(CashCouponDetailsActivity.class, open).setup();
		TextView state = (TextView) details.get().findViewById(R.id.cash_coupon_details_render_tv);
		SignedIn.await(() -> " (已激活)".equals(state.getText().toString()));
		assertEquals("年度顾问卡", ((TextView) details.get().findViewById(R.id.cash_coupon_details_title_tv)).getText().toString());
		details.get().onBackPressed();
		assertTrue(details.get().isFinishing());
		// The details screen's result intent is handed to the show screen by hand through
		// receiveResult. After that, the grid item must read 1.
		shadowOf(show).receiveResult(open, Activity.RESULT_OK, shadowOf(details.get()).getResultIntent());
		assertEquals(1, ((CashCoupon) grid.getAdapter().getItem(0)).getIs_active());
	}

	@Test
	public void receivablesTotalThePaidChargesOfThePeriod() throws Exception {
		// Only the 30 charge is marked paid. The total is therefore ￥30.00, with one row, rather
		// than 30 + 80 = 110.
		WalletApi.setPaid(WalletApi.servicePayment(client.uri, me.uri, 30, "图文咨询服务"));
		WalletApi.servicePayment(client.uri, me.uri, 80, "图文咨询服务"); // not paid yet: not a receivable

		ReceivablesActivity screen = Robolectric.buildActivity(ReceivablesActivity.class).setup().get();
		TextView total = (TextView) screen.findViewById(R.id.receivable_Income);
		SignedIn.await(() -> "￥30.00".equals(total.getText().toString()));
		ListView list = (ListView) screen.findViewById(R.id.receivable_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("30.00", ((TextView) row.findViewById(R.id.receivable_list_amountnew)).getText().toString());
		assertEquals("图文咨询服务", ((TextView) row.findViewById(R.id.receivable_list_content)).getText().toString());
	}
}
