/*
 * Opens a case-charge form in a group chat from the work drawer and checks both submitting it and
 * refusing a zero amount. Setup clears MainActivity's static chat group list and id set, signs in,
 * creates a group with a client who sends one message, and walks MainActivity, the chat list, the
 * conversation, its drawer and 案件项目, keeping the form screen. The submit test confirms a tip
 * dialog, waits for the form to finish and checks the stored pact and the chat it reopens.
 */
package com.quataren.exp.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quataren.exp.R;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Backend;
import backend.ChatApi;
import backend.ContactsApi;
import backend.Data;
import backend.SignedIn;
import backend.StudioApi;
import host.AppStart;

/** Studio job S16: a charge window is opened in a group chat from the work drawer. */
@RunWith(RobolectricTestRunner.class)
public class WorkDrawerTest {

	private Activity form;
	private String gi;

	/** From the workbench's chat icon to the conversation with a client, its 工作抽屉, then 案件项目. */
	@Before
	public void start() throws Exception {
		Backend.start();
		MainActivity.CHAT_GROUP_LIST.clear();
		MainActivity.CHAT_GROUP_IDS_SET.clear();
		Data.User me = SignedIn.as("13800000031", "褚律师");
		Data.User client = ContactsApi.addClient("13800000032", "钱先生");
		// The group id returned here is the one the stored pact and the reopened chat must carry.
		gi = ChatApi.createGroup("", 99, me.uri, client.uri);
		ChatApi.sendText(client.uri, gi, "律师您好");
		Activity main = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.title_rightim).performClick();
		Activity home = AppStart.launch(shadowOf(main).getNextStartedActivity());
		ListView list = home.findViewById(R.id.list);
		// The list fills later, so the test waits for more than three rows and then taps row 2 as
		// the new group's conversation.
		SignedIn.await(() -> list.getAdapter().getCount() > 3);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));
		Activity chat = AppStart.launch(shadowOf(home).getNextStartedActivity());
		chat.findViewById(R.id.btn_drawer).performClick();
		Activity drawer = AppStart.launch(shadowOf(chat).getNextStartedActivity());
		drawer.findViewById(R.id.rl_case_pro).performClick();
		form = AppStart.launch(shadowOf(drawer.getApplication()).getNextStartedActivity());
	}

	@After
	public void stop() {
		Backend.stop();
	}

	@Test
	public void caseChargeIsOpenedAndTheChatShowsIt() throws Exception {
		((EditText) form.findViewById(R.id.et_case_name)).setText("股权纠纷");
		((EditText) form.findViewById(R.id.et_prepayment_money)).setText("3000");
		form.findViewById(R.id.btn_cp_ok).performClick();
		Dialog tips = ShadowDialog.getLatestDialog();
		tips.findViewById(R.id.btn_tip_ok).performClick();
		SignedIn.await(form::isFinishing);

		// A pact is listed as the group id, a colon and the case name.
		assertEquals(Arrays.asList(gi + ": 股权纠纷"), StudioApi.pacts());
		Intent chat = shadowOf(form.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(gi, chat.getStringExtra("groupId"));
	}

	@Test
	public void aZeroAmountIsRefused() throws Exception {
		((EditText) form.findViewById(R.id.et_case_name)).setText("股权纠纷");
		((EditText) form.findViewById(R.id.et_prepayment_money)).setText("0");
		form.findViewById(R.id.btn_cp_ok).performClick();
		assertEquals("金额不能为0", ShadowToast.getTextOfLatestToast());
		// The refusal leaves no pact stored and the form still open.
		assertTrue(StudioApi.pacts().isEmpty());
		assertFalse(form.isFinishing());
	}
}
