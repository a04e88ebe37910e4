/*
 * Sets afq and fqr on the signed-in user's backend record before the setting screen is built, so
 * the screen's first load reads them. The test waits for the screen to reflect that state, then
 * taps the other choice. It polls the same record until afq changes and checks that fqr and ocm
 * still hold their values. Finally it checks that the two image views swapped visibility.
 */
package com.quataren.exp.consult;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.quataren.exp.R;
import com.quataren.exp.activity.QuestionAnswerTypeSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Data;
import backend.SignedIn;

/** Q8: the grab-answer mode (抢答设置) is read from the server and a new choice is kept there. */
@RunWith(RobolectricTestRunner.class)
public class AnswerSettingTest {

	private Data.User me;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		me = SignedIn.as("13800000095", "何律师");
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void theChosenModeIsKeptWithTheOtherSettingsUnchanged() throws Exception {
		// These values are set before the screen exists so that its first load reads them.
		me.afq = 1;
		me.fqr = 0;
		Activity screen = Robolectric.buildActivity(QuestionAnswerTypeSettingActivity.class).setup().get();
		View startPush = screen.findViewById(R.id.QuestionAnswerTypeSettingActivity_startpushimageview);
		SignedIn.await(() -> startPush.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, startPush.getVisibility());

		screen.findViewById(R.id.QuestionAnswerTypeSettingActivity_closepush).performClick();
		// The save is asynchronous, so the test polls the record and does not assert right after
		// the tap.
		SignedIn.await(() -> me.afq == 2);
		assertEquals(2, me.afq);
		assertEquals(0, me.fqr);
		// This test never sets ocm, yet it must read 1 after the save.
		assertEquals(1, me.ocm);
		assertEquals(View.GONE, startPush.getVisibility());
		assertEquals(View.VISIBLE,
				screen.findViewById(R.id.QuestionAnswerTypeSettingActivity_closepushimageview).getVisibility());
	}
}
