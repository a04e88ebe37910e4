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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.ChatApi;
import backend.Data;
import backend.SignedIn;

/** Q5 preset replies and Q6 charge windows, both reached from a conversation with a client. */
@RunWith(RobolectricTestRunner.class)
public class ChatToolsJobsTest {

	private String gi;
	private ChatActivity chat;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Data.User me = SignedIn.as("13800000094", "冯会计");
		gi = ChatApi.createGroup("刘女士", 1, "u9001", me.uri);
		chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ChatActivity.class).putExtra("groupId", gi).putExtra("title", "刘女士")).setup().get();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void aPresetReplyPickedFromTheChatLandsInItsInput() throws Exception {
		chat.findViewById(R.id.btn_preset_answer).performClick();
		ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(PresetAnswerActivity.class.getName(), started.intent.getComponent().getClassName());

		Activity replies = Robolectric.buildActivity(PresetAnswerActivity.class, started.intent).setup().get();
		ListView list = (ListView) replies.findViewById(R.id.lvAnswer);
		SignedIn.await(() -> list.getAdapter() != null);
		replies.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtTitle)).setText("问候");
		((EditText) dialog.findViewById(R.id.txtText)).setText("您好，请问有什么可以帮您？");
		dialog.findViewById(R.id.tvSave).performClick();
		SignedIn.await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);

		shadowOf(chat).receiveResult(started.intent, shadowOf(replies).getResultCode(), shadowOf(replies).getResultIntent());
		assertEquals("您好，请问有什么可以帮您？", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
	}

	/** The drawer of an accountant (type 2), its 代理记账/纳税 row, the form filled in. */
	private AgencyAccountTaxActivity chargeForm() {
		AppContext.getCurrentUser().setUserType(2);
		chat.findViewById(R.id.btn_drawer).performClick();
		Activity drawer = Robolectric.buildActivity(LawyerDrawerActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		drawer.findViewById(R.id.rl_agency_account_tax).performClick();
		Intent form = shadowOf(drawer).getNextStartedActivity();
		assertEquals(gi, form.getStringExtra("groupId"));
		AgencyAccountTaxActivity screen = Robolectric.buildActivity(AgencyAccountTaxActivity.class, form).setup().get();
		((EditText) screen.findViewById(R.id.et_svcN)).setText("代理记账（季度）");
		return screen;
	}

	@Test
	public void aChargeWindowIssuedFromTheDrawerIsSentToTheClient() throws Exception {
		AgencyAccountTaxActivity form = chargeForm();
		((EditText) form.findViewById(R.id.et_personal_money_num)).setText("300.50");
		form.findViewById(R.id.pl_btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();

		Intent back = shadowOf(form).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), back.getComponent().getClassName());
		Robolectric.buildActivity(ChatActivity.class, back).setup();
		SignedIn.await(() -> !ChatApi.messages(gi).isEmpty());
		JSONObject ext = ChatApi.messages(gi).get(0).getJSONObject("ext");
		assertEquals(8, ext.getInt("mt"));
		assertEquals("代理记账（季度）", ext.getString("fn"));
		assertEquals(1, ext.getInt("pt"));
	}

	@Test
	public void aChargeNeedsAnAmountAboveZeroAndAPaymentMethod() {
		AgencyAccountTaxActivity form = chargeForm();
		((EditText) form.findViewById(R.id.et_personal_money_num)).setText("0");
		form.findViewById(R.id.pl_btn_ok).performClick();
		assertEquals("金额不能为0", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.et_personal_money_num)).setText("100");
		((android.widget.CheckBox) form.findViewById(R.id.cb_case_pro_pay)).setChecked(false);
		form.findViewById(R.id.pl_btn_ok).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}
}
