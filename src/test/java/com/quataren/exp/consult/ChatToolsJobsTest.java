/*
 * setUp reaches a client conversation the way a user would. It seeds a client, a group of the user
 * and the client, and one greeting, then starts from WelcomeActivity and walks each started screen
 * with AppStart.follow until ChatActivity is open. The preset-reply test delivers the picked reply
 * back to the chat with receiveResult. The charge tests go through the drawer and need the current
 * user's type set to 2 first. The sent message is then read back through ChatApi.
 */
package com.quataren.exp.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quataren.common.context.AppContext;
import com.quataren.exp.R;
import com.quataren.exp.activity.AgencyAccountTaxActivity;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.activity.LawyerDrawerActivity;
import com.quataren.exp.activity.PresetAnswerActivity;
import com.quataren.exp.activity.WelcomeActivity;
import com.quataren.common.widget.xlistview.XListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.ChatApi;
import backend.ContactsApi;
import backend.Data;
import backend.SignedIn;
import host.AppStart;

/** Q5 preset replies and Q6 charge windows, both reached from a conversation with a client. */
@RunWith(RobolectricTestRunner.class)
public class ChatToolsJobsTest {

	/**
	 * The group id returned by createGroup. It is compared with the form's groupId extra and used
	 * to read the group's messages.
	 */
	private String gi;
	private Activity chat;

	/** WelcomeActivity, the main screen, 工作台's chat icon, the conversation with a client. */
	@Before
	public void setUp() throws Exception {
		Backend.start();
		Data.User me = SignedIn.as("13800000094", "冯会计");
		Data.User client = ContactsApi.addClient("13800000097", "刘女士");
		gi = ChatApi.createGroup("", 99, me.uri, client.uri);
		// Seeds one message so that, after a charge is sent, the group holds exactly two.
		ChatApi.sendText(client.uri, gi, "您好");
		Activity main = AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)));
		main.findViewById(R.id.title_rightim).performClick();
		Activity home = AppStart.follow(main);
		XListView list = (XListView) home.findViewById(R.id.list);
		// Once the list has more than three rows, position 2 is clicked with its adapter id. The
		// screen this opens is asserted to be ChatActivity.
		SignedIn.await(() -> list.getAdapter().getCount() > 3);
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		chat = AppStart.follow(home);
		assertEquals(ChatActivity.class, chat.getClass());
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void aPresetReplyPickedFromTheChatLandsInItsInput() throws Exception {
		chat.findViewById(R.id.btn_preset_answer).performClick();
		Intent started = shadowOf(chat).getNextStartedActivity();
		assertEquals(PresetAnswerActivity.class.getName(), started.getComponent().getClassName());

		Activity replies = AppStart.launch(started);
		ListView list = (ListView) replies.findViewById(R.id.lvAnswer);
		// The reply list gets its adapter asynchronously.
		SignedIn.await(() -> list.getAdapter() != null);
		// The add button sits in the action bar's custom view, not in the content layout.
		replies.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtTitle)).setText("问候");
		((EditText) dialog.findViewById(R.id.txtText)).setText("您好，请问有什么可以帮您？");
		dialog.findViewById(R.id.tvSave).performClick();
		// After the save the list must hold the new reply. Clicking it is what sets the result the
		// chat receives.
		SignedIn.await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);

		// The text of the picked reply must end up in the chat's input box.
		shadowOf(chat).receiveResult(started, shadowOf(replies).getResultCode(), shadowOf(replies).getResultIntent());
		assertEquals("您好，请问有什么可以帮您？", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
	}

	/** The drawer of an accountant (type 2), its 代理记账/纳税 row, the form filled in. */
	private AgencyAccountTaxActivity chargeForm() throws Exception {
		// Set before the drawer button is clicked so that the drawer opens for that user type. The
		// test then expects LawyerDrawerActivity.
		AppContext.getCurrentUser().setUserType(2);
		chat.findViewById(R.id.btn_drawer).performClick();
		Activity drawer = AppStart.follow(chat);
		assertEquals(LawyerDrawerActivity.class, drawer.getClass());
		drawer.findViewById(R.id.rl_agency_account_tax).performClick();
		Intent form = shadowOf(drawer).getNextStartedActivity();
		// The form must receive the conversation's group id, the same gi created in setUp.
		assertEquals(gi, form.getStringExtra("groupId"));
		AgencyAccountTaxActivity screen = (AgencyAccountTaxActivity) AppStart.launch(form);
		((EditText) screen.findViewById(R.id.et_svcN)).setText("代理记账（季度）");
		return screen;
	}

	@Test
	public void aChargeWindowIssuedFromTheDrawerIsSentToTheClient() throws Exception {
		AgencyAccountTaxActivity form = chargeForm();
		((EditText) form.findViewById(R.id.et_personal_money_num)).setText("300.50");
		form.findViewById(R.id.pl_btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();

		// After the confirm, the form starts ChatActivity, and the test launches it. The test then
		// waits for the charge to arrive as the group's second message.
		Intent back = shadowOf(form).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), back.getComponent().getClassName());
		AppStart.launch(back);
		SignedIn.await(() -> ChatApi.messages(gi).size() == 2); // the client's greeting, then the charge
		JSONObject ext = ChatApi.messages(gi).get(1).getJSONObject("ext");
		// These ext values are checked exactly as the charge message is expected to carry them.
		assertEquals(8, ext.getInt("mt"));
		assertEquals("代理记账（季度）", ext.getString("fn"));
		assertEquals(1, ext.getInt("pt"));
	}

	@Test
	public void aChargeNeedsAnAmountAboveZeroAndAPaymentMethod() throws Exception {
		AgencyAccountTaxActivity form = chargeForm();
		((EditText) form.findViewById(R.id.et_personal_money_num)).setText("0");
		form.findViewById(R.id.pl_btn_ok).performClick();
		// A zero amount is refused with a toast before anything else is checked.
		assertEquals("金额不能为0", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.et_personal_money_num)).setText("100");
		((android.widget.CheckBox) form.findViewById(R.id.cb_case_pro_pay)).setChecked(false);
		// With the cb_case_pro_pay box unchecked the form asks for a payment method and stays
		// open.
		form.findViewById(R.id.pl_btn_ok).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}
}
