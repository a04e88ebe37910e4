/*
 * Robolectric tests of the wallet jobs, reached as a user reaches them: from the welcome screen
 * through the main screen and settings to the account screen. From there they cover recharge, the
 * statement, transfers, withdrawals, creating and changing the pay password, and issuing vouchers
 * and discount cards from a chat's work drawer. The helpers chain taps with AppStart.follow, which
 * returns the screen the last action opened, so each helper depends on the previous step having
 * started one. Balances and coupons are seeded and checked through WalletApi, so tests assert both
 * on-screen text and backend state.
 */
package com.quataren.exp.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.exp.R;
import com.quataren.exp.activity.AcountManagerActivity;
import com.quataren.exp.activity.AddressBookActivity;
import com.quataren.exp.activity.IncomeDetailsActivity;
import com.quataren.exp.activity.LawyerDrawerActivity;
import com.quataren.exp.activity.PaymentResultWaittingActivity;
import com.quataren.exp.activity.WelcomeActivity;
import com.quataren.exp.activity.WithDrawResultActivity;
import com.quataren.exp.activity.WithdrawCashDetailsActivity;
import com.quataren.common.data.BalanceDetailsBean;
import com.quataren.exp.db.LocalDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.ChatApi;
import backend.ContactsApi;
import backend.Data;
import backend.SignedIn;
import backend.WalletApi;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.activity.ChcekPreferentialCardActivity;
import com.quataren.exp.utils.Utility;
import host.AppStart;

/** The wallet jobs from the start: WelcomeActivity, MainActivity's 工作台, 设置, 我的账户. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	private Data.User me;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		me = SignedIn.as("13900000001", "张律师");
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** Signed in: WelcomeActivity, MainActivity, 工作台's settings icon, the 我的账户 row. */
	static Activity hub() throws Exception {
		// Following the welcome screen leads to the main screen, and the overload below goes on
		// from there.
		return hub(AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class))));
	}

	static Activity hub(Activity main) throws Exception {
		// title_left opens settings, and setting_my_account then opens the account screen.
		return tap(tap(main, R.id.title_left), R.id.setting_my_account);
	}

	/** MainActivity after the user has pulled 客户 -> 通讯录 fresh (the phone keeps the friends), back on 工作台. */
	static Activity mainWithContactsSeen() throws Exception {
		// Pulls the client contact list, waits until the local store holds at least one friend of
		// the current user, then closes that screen and returns to the studio tab. The transfer
		// tests use this before transferScreen.
		Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)));
		tap(main, R.id.main_tab_client);
		AddressBookActivity book = (AddressBookActivity) tap(main, R.id.lv_contact);
		book.onRefresh(); // pull to refresh
		SignedIn.await(() -> !LocalDataManager.getInstance(book).queryContactBuddy(AppContext.getCurrentUser().getUid()).isEmpty());
		book.finish();
		tap(main, R.id.main_tab_studio);
		return main;
	}

	/** 转账: the hub's transfer row, then the first friend. */
	private Activity transferScreen(Activity hub) throws Exception {
		// The transfer row opens a contact list; clicking row 0 picks the first friend, and follow
		// returns the transfer screen.
		Activity contacts = tap(hub, R.id.rl_transfer_accounts);
		ListView list = (ListView) contacts.findViewById(R.id.country_lvcountry);
		shadowOf(list).performItemClick(0);
		return AppStart.follow(contacts);
	}

	/** Taps a view and returns the screen it opens. */
	static Activity tap(Activity screen, int id) throws Exception {
		// The click must start a screen, since follow returns the one it opened.
		screen.findViewById(id).performClick();
		return AppStart.follow(screen);
	}

	private void havePayPassword() {
		// The pay password is set on the backend and the local user is flagged as having one. With
		// both in place, the screens ask for it, and payPassword("123456") matches.
		WalletApi.setPayPassword(me, Utility.encripher("123456"));
		AppContext.getCurrentUser().setPayPwd(1);
	}

	private static void text(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Types the pay password into the dialog that is up and confirms. */
	private static void payPassword(String password) {
		// The latest dialog must be the pay-password dialog, or these view lookups return null.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pay_pwd_gpv)).setText(password);
		dialog.findViewById(R.id.pay_pwd_ok_btn).performClick();
	}

	private String balanceShown(Activity hub) {
		return ((TextView) hub.findViewById(R.id.tv_balance_money)).getText().toString();
	}

	@Test
	public void accountHubShowsTheBalanceAndStatementRowsOpenTheirDetail() throws Exception {
		WalletApi.recharged(me.uri, 100);
		Activity hub = hub();
		assertEquals(AcountManagerActivity.class, hub.getClass());
		// A recharge of 100 shows with two decimals and the 元 suffix.
		assertEquals("100.00元", balanceShown(hub));

		Activity statement = tap(hub, R.id.rl_balance);
		ListView list = (ListView) statement.findViewById(R.id.lv_balance_details);
		// Waits until the adapter holds more than two items, so at least the first data row
		// exists.
		SignedIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// The first data row sits right after the header views.
		int row = list.getHeaderViewsCount();
		View view = list.getAdapter().getView(row, null, list);
		assertEquals("余额: 100.00", ((TextView) view.findViewById(R.id.balance_detial_balance)).getText().toString());
		assertEquals("+100.00", ((TextView) view.findViewById(R.id.balance_detial_money)).getText().toString());

		shadowOf(list).performItemClick(row);
		Activity detail = AppStart.follow(statement);
		assertEquals(IncomeDetailsActivity.class, detail.getClass());
		assertEquals("充值", ((TextView) detail.findViewById(R.id.tv_remarks)).getText().toString());
	}

	@Test
	public void emptyStatementSaysThereIsNoHistory() throws Exception {
		tap(hub(), R.id.rl_balance);
		// With no transactions, opening the statement only shows this toast.
		assertEquals("还没有交易历史", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rechargeWaitsUnpaidUntilThePaymentServiceReportsIt() throws Exception {
		Activity hub = hub();
		Activity recharge = tap(hub, R.id.rl_my_recharge);
		text(recharge, R.id.charge_money, "100");
		((CheckBox) recharge.findViewById(R.id.cb_buyService_alipay)).performClick();
		// The charge button finishes the recharge screen and opens the waiting screen. The balance
		// stays 0 until the payment is reported.
		Activity waiting = tap(recharge, R.id.btn_charge);
		assertEquals(PaymentResultWaittingActivity.class, waiting.getClass());
		assertTrue(recharge.isFinishing());
		assertEquals(0, WalletApi.balanceOf(me.uri), 0);

		// setPaid must accept the trade number the waiting screen carries. One settle then updates
		// the status text, and the balance becomes 100.
		assertTrue(WalletApi.setPaid(waiting.getIntent().getStringExtra("tradeNum")));
		AppStart.settle();
		assertEquals("支付成功", ((TextView) waiting.findViewById(R.id.payment_result_status_tv)).getText().toString());
		assertEquals(100, WalletApi.balanceOf(me.uri), 0);
	}

	@Test
	public void rechargeByWeChatIsRefusedWithoutTheApp() throws Exception {
		Activity recharge = tap(hub(), R.id.rl_my_recharge);
		((CheckBox) recharge.findViewById(R.id.cb_buyService_wx_pay)).performClick();
		// Ticking the WeChat option shows this toast, since the test environment has no such app
		// installed.
		assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void transferToAContactMovesTheMoney() throws Exception {
		Data.User client = ContactsApi.addClient("13900000002", "王先生");
		ContactsApi.befriend(me.uri, client.uri);
		WalletApi.recharged(me.uri, 100);
		havePayPassword();
		Activity hub = hub(mainWithContactsSeen());
		Activity transfer = transferScreen(hub);
		// The transfer screen names the friend picked in row 0.
		assertEquals("王先生", ((TextView) transfer.findViewById(R.id.tv_name)).getText().toString());
		text(transfer, R.id.et_money, "30");
		text(transfer, R.id.et_transfer_description, "律师费");
		transfer.findViewById(R.id.btn_pay).performClick();
		payPassword("123456");
		SignedIn.await(transfer::isFinishing);

		// 100 minus 30 leaves 70, and the client receives the 30.
		assertEquals(70, WalletApi.balanceOf(me.uri), 0);
		assertEquals(30, WalletApi.balanceOf(client.uri), 0);
		ListView statement = (ListView) tap(hub, R.id.rl_balance).findViewById(R.id.lv_balance_details);
		// More than three items means the transfer row has arrived. The newest row comes first
		// after the headers, with -30.00 and a balance of 70.00.
		SignedIn.await(() -> statement.getAdapter() != null && statement.getAdapter().getCount() > 3);
		View newest = statement.getAdapter().getView(statement.getHeaderViewsCount(), null, statement);
		assertEquals("-30.00", ((TextView) newest.findViewById(R.id.balance_detial_money)).getText().toString());
		assertEquals("余额: 70.00", ((TextView) newest.findViewById(R.id.balance_detial_balance)).getText().toString());
	}

	@Test
	public void transferWithAWrongPasswordOrMoreThanTheBalanceFails() throws Exception {
		Data.User client = ContactsApi.addClient("13900000002", "王先生");
		ContactsApi.befriend(me.uri, client.uri);
		WalletApi.recharged(me.uri, 20);
		havePayPassword();
		Activity transfer = transferScreen(hub(mainWithContactsSeen()));

		// 30 is above the balance of 20, so the refusal toast shows before any password dialog.
		text(transfer, R.id.et_money, "30");
		transfer.findViewById(R.id.btn_pay).performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

		text(transfer, R.id.et_money, "10");
		transfer.findViewById(R.id.btn_pay).performClick();
		payPassword("111111");
		// A wrong password gives a failure toast; the screen stays open and the balance stays 20.
		SignedIn.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(transfer.isFinishing());
		assertEquals(20, WalletApi.balanceOf(me.uri), 0);
	}

	@Test
	public void withdrawToAlipayTakesTheMoneyAndShowsTheResult() throws Exception {
		WalletApi.recharged(me.uri, 100);
		havePayPassword();
		Activity withdraw = tap(hub(), R.id.rl_Withdraw);
		text(withdraw, R.id.et_alipay_account, "zhang@example.com");
		text(withdraw, R.id.et_withdraw_money, "60");
		View ok = withdraw.findViewById(R.id.btn_withdraw_ok);
		// The confirm button becomes enabled only after the fields are filled, so the test waits
		// for that before clicking.
		SignedIn.await(ok::isEnabled);
		ok.performClick();
		payPassword("123456");
		SignedIn.await(withdraw::isFinishing);

		// After the pay screen finishes, the screen it opened is the result screen, and 100 minus
		// 60 leaves 40.
		Activity result = AppStart.follow(withdraw);
		assertEquals(WithDrawResultActivity.class, result.getClass());
		assertEquals(40, WalletApi.balanceOf(me.uri), 0);

		// the statement's withdrawal row opens its detail, and one back press leaves it
		Activity statement = tap(hub(), R.id.rl_balance);
		ListView list = (ListView) statement.findViewById(R.id.lv_balance_details);
		SignedIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		int row = list.getHeaderViewsCount();
		// Steps past rows until balanceType is 2. If no row matches, getItemAtPosition runs off
		// the end and the test fails there.
		while (((BalanceDetailsBean) list.getItemAtPosition(row)).balanceType != 2) {
			row++;
		}
		shadowOf(list).performItemClick(row);
		Activity detail = AppStart.follow(statement);
		assertEquals(WithdrawCashDetailsActivity.class, detail.getClass());
		// A device's back press first pops this back stack (the host's only finishes), so nothing
		// may stand there for one press to leave.
		assertEquals(0, detail.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void withdrawBelowFiftyIsRefused() throws Exception {
		WalletApi.recharged(me.uri, 100);
		havePayPassword();
		Activity withdraw = tap(hub(), R.id.rl_Withdraw);
		text(withdraw, R.id.et_alipay_account, "zhang@example.com");
		// 49.99 is below the 50 minimum, so only the toast shows and the balance stays 100.
		text(withdraw, R.id.et_withdraw_money, "49.99");
		View ok = withdraw.findViewById(R.id.btn_withdraw_ok);
		SignedIn.await(ok::isEnabled);
		ok.performClick();
		assertEquals("每次提现不少于50元", ShadowToast.getTextOfLatestToast());
		assertEquals(100, WalletApi.balanceOf(me.uri), 0);
	}

	@Test
	public void withdrawAmountTakesADigitTypedBeforeThePoint() throws Exception {
		EditText amount = (EditText) tap(hub(), R.id.rl_Withdraw).findViewById(R.id.et_withdraw_money);
		amount.setText("1.50");
		// The cursor goes after "1"; inserting "2" there must give "12.50", so the amount field
		// accepts a digit before the point.
		amount.setSelection(1);
		amount.getText().insert(amount.getSelectionStart(), "2");
		assertEquals("12.50", amount.getText().toString());
	}

	@Test
	public void payPasswordIsCreatedWithAnSmsCode() throws Exception {
		Activity create = tap(tap(hub(), R.id.rl_pwd_account), R.id.pwd_manager_create_rl);
		create.findViewById(R.id.getSMCodeBtn_pay).performClick();
		// Waits for a text message in the phone's inbox, then keeps only its digits as the code.
		// The message must therefore contain no other digits.
		SignedIn.await(() -> !Data.inbox(me.phone).isEmpty());
		String sms = Data.inbox(me.phone).get(0);
		String code = sms.replaceAll("\\D", "");
		text(create, R.id.inputSMCodeEdt_pay, code);
		text(create, R.id.pay_pwd, "123456");
		text(create, R.id.pay_repwd, "123456");
		create.findViewById(R.id.btn_create_paypwd_ok).performClick();
		SignedIn.await(create::isFinishing);
		assertEquals("创建支付密码成功！", ShadowToast.getTextOfLatestToast());
		// Creating the password sets the flag to 1 both for the local user and in the backend
		// record.
		assertEquals(1, AppContext.getCurrentUser().getPayPwd());
		assertEquals(1, me.payPwd);
	}

	@Test
	public void payPasswordIsChangedWithTheOldOne() throws Exception {
		havePayPassword();
		Activity change = tap(tap(hub(), R.id.rl_pwd_account), R.id.pwd_manager_modify_rl);
		text(change, R.id.old_pay_pwd, "123456");
		text(change, R.id.reset_pay_pwd, "654321");
		text(change, R.id.reset_pay_repwd, "654321");
		change.findViewById(R.id.btn_reset_pay_pwd_ok).performClick();
		SignedIn.await(change::isFinishing);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
	}

	/** Main, 工作台's chat icon, the conversation with the client, its 工作抽屉. */
	private Activity drawerOfChatWith(Data.User client) throws Exception {
		// The client's message makes the conversation appear in the list on the chat screen.
		String group = ChatApi.createGroup("", 99, me.uri, client.uri);
		ChatApi.sendText(client.uri, group, "律师您好");
		Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)));
		Activity home = tap(main, R.id.title_rightim);
		XListView list = (XListView) home.findViewById(R.id.list);
		// The list must hold more than three items. Position 2 is taken to be this conversation,
		// which the groupId check confirms.
		SignedIn.await(() -> list.getAdapter().getCount() > 3);
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		Activity chat = AppStart.follow(home);
		assertEquals(group, chat.getIntent().getStringExtra("groupId"));
		Activity drawer = tap(chat, R.id.btn_drawer);
		assertEquals(LawyerDrawerActivity.class, drawer.getClass());
		return drawer;
	}

	/** A day a week from now, as the date picker writes it. */
	private static String nextWeek() {
		// The month comes out zero-based and is raised by one. No zero padding is added, so
		// single-digit months and days are written with one digit.
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DAY_OF_MONTH, 7);
		return day.get(java.util.Calendar.YEAR) + "-" + (day.get(java.util.Calendar.MONTH) + 1) + "-"
				+ day.get(java.util.Calendar.DAY_OF_MONTH);
	}

	/** Writes a voucher of the amount to the client from the chat's work drawer and sends it. */
	private Activity sendVoucher(Data.User client, String amount) throws Exception {
		Activity vouchers = tap(drawerOfChatWith(client), R.id.rl_djq);
		// The right action-bar text starts a new voucher.
		vouchers.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		text(vouchers, R.id.et_voucher_money, amount);
		((TextView) vouchers.findViewById(R.id.tv_voucher_endDate)).setText(nextWeek());
		text(vouchers, R.id.et_use_range, "咨询费");
		// The preview button opens a dialog, and its send button issues the voucher. The await
		// waits until exactly one coupon exists from me to the client.
		vouchers.findViewById(R.id.btn_watch_vouchers).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.coupon_dialog_send_btn).performClick();
		AppStart.follow(vouchers);
		SignedIn.await(() -> WalletApi.couponsOf(me.uri, client.uri) == 1);
		return vouchers;
	}

	@Test
	public void voucherIssuedFromTheChatsWorkDrawerReachesTheClient() throws Exception {
		Data.User client = ContactsApi.addClient("13900000002", "王先生");
		sendVoucher(client, "100");
		assertEquals(1, WalletApi.couponsOf(me.uri, client.uri));
	}

	@Test
	public void voucherWithADecimalAmountIsSentToTheChat() throws Exception {
		Data.User client = ContactsApi.addClient("13900000002", "王先生");
		Activity vouchers = sendVoucher(client, "100.5");
		assertEquals(1, WalletApi.couponsOf(me.uri, client.uri));
		// A decimal voucher amount is still issued, and the voucher screen finishes.
		assertTrue(vouchers.isFinishing());
	}

	@Test
	public void discountCardIssuedFromTheChatsWorkDrawerReachesTheClient() throws Exception {
		Data.User client = ContactsApi.addClient("13900000002", "王先生");
		Activity cards = tap(drawerOfChatWith(client), R.id.rl_yhk);
		cards.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		text(cards, R.id.et_cardName, "年度顾问卡");
		text(cards, R.id.et_cardMoney, "500");
		text(cards, R.id.et_cardActiveMoney, "10");
		text(cards, R.id.et_oneTimeMoney, "50");
		((TextView) cards.findViewById(R.id.et_cardEndTime)).setText(nextWeek());
		text(cards, R.id.et_cardNote, "合同审查");
		// The preview button opens the send dialog; sending issues the card, and the await waits
		// until exactly one coupon is recorded.
		cards.findViewById(R.id.btn_watch_introducing).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.coupon_dialog_send_btn).performClick();
		AppStart.follow(cards);

		SignedIn.await(() -> WalletApi.couponsOf(me.uri, client.uri) == 1);
		assertEquals(1, WalletApi.couponsOf(me.uri, client.uri));
	}

	@Test
	public void discountCardWithADecimalServiceAmountAsksForACorrectAmount() throws Exception {
		Data.User client = ContactsApi.addClient("13900000002", "王先生");
		Activity cards = tap(drawerOfChatWith(client), R.id.rl_yhk);
		View save = cards.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv);
		// The first click starts a new card. The second click, after the fields are filled, tries
		// to save with a service amount of 10.5.
		save.performClick();
		text(cards, R.id.et_cardName, "年度顾问卡");
		text(cards, R.id.et_cardMoney, "10.5");
		text(cards, R.id.et_cardActiveMoney, "1");
		text(cards, R.id.et_oneTimeMoney, "5");
		((TextView) cards.findViewById(R.id.et_cardEndTime)).setText(nextWeek());
		save.performClick();
		AppStart.settle();

		// The decimal service amount is refused with a toast; the screen stays open and no coupon
		// is issued.
		assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
		assertFalse(cards.isFinishing());
		assertEquals(0, WalletApi.couponsOf(me.uri, client.uri));
	}

	@Test
	public void aFriendsPageShowsTheCardsAndVouchersIssuedToThem() throws Exception {
		Data.User client = ContactsApi.addClient("13900000002", "王先生");
		ContactsApi.befriend(me.uri, client.uri);
		// The expiry time is one day ahead, in milliseconds.
		String until = String.valueOf(System.currentTimeMillis() + 86400000L);
		// The coupon is issued straight through the backend. The checks below find it in the
		// voucher grid and the card grid empty.
		WalletApi.issueCoupon(me.uri, new org.json.JSONObject().put("du", client.uri).put("t", "2").put("c", "100")
				.put("et", until).put("ne", "咨询费"));
		Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)));
		tap(main, R.id.main_tab_client);
		AddressBookActivity book = (AddressBookActivity) tap(main, R.id.lv_contact);
		ListView friends = (ListView) book.findViewById(R.id.country_lvcountry);
		book.onRefresh(); // pull to refresh
		// Waits for four rows and for row 2 to have its phone_title view, then opens that friend's
		// page.
		SignedIn.await(() -> friends.getAdapter().getCount() == 4
				&& friends.getAdapter().getView(2, null, friends).findViewById(R.id.phone_title) != null);
		shadowOf(friends).performItemClick(2);
		Activity page = AppStart.follow(book);
		Activity check = tap(page, R.id.contact_operation_cash_coupon_tv);
		assertEquals(ChcekPreferentialCardActivity.class, check.getClass());

		android.widget.GridView vouchers = (android.widget.GridView) check.findViewById(R.id.preferential_card_chit_gv);
		SignedIn.await(() -> vouchers.getAdapter() != null && vouchers.getAdapter().getCount() == 1);
		assertEquals(1, vouchers.getAdapter().getCount());
		assertEquals(0, ((android.widget.GridView) check.findViewById(R.id.preferential_card_gv)).getAdapter().getCount());
	}
}
