package com.quataren.exp.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.quataren.exp.R;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.activity.LawyerDrawerActivity;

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
import backend.SignedIn;
import backend.StudioApi;
import host.AppStart;

/** Studio job S16: a charge window is opened in a group chat from the work drawer. */
@RunWith(RobolectricTestRunner.class)
public class WorkDrawerTest {

	private Activity form;

	@Before
	public void start() throws Exception {
		Backend.start();
		SignedIn.as("13800000031", "褚律师");
		Activity drawer = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), LawyerDrawerActivity.class)
				.putExtra("groupId", "g77"));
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

		assertEquals(Arrays.asList("g77: 股权纠纷"), StudioApi.pacts());
		Intent chat = shadowOf(form.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("g77", chat.getStringExtra("groupId"));
	}

	@Test
	public void aZeroAmountIsRefused() throws Exception {
		((EditText) form.findViewById(R.id.et_case_name)).setText("股权纠纷");
		((EditText) form.findViewById(R.id.et_prepayment_money)).setText("0");
		form.findViewById(R.id.btn_cp_ok).performClick();
		assertEquals("金额不能为0", ShadowToast.getTextOfLatestToast());
		assertTrue(StudioApi.pacts().isEmpty());
		assertFalse(form.isFinishing());
	}
}
