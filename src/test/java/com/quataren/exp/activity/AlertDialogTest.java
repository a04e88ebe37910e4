/*
 * Robolectric tests that launch the AlertDialog activity from an intent, click one of its buttons
 * and read back the activity result it set. Each test builds a fresh activity through open and
 * inspects the result code and the result intent through the activity's shadow.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quataren.exp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

	/**
	 * Passes a message, a title, row position 3 and the cancel flag. setup() runs create, start
	 * and resume, so the views exist before any click.
	 */
	private static AlertDialog open(boolean cancel) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertDialog.class);
		intent.putExtra("msg", "确认重发该消息？");
		intent.putExtra("title", "重发");
		intent.putExtra("cancel", cancel);
		intent.putExtra("position", 3);
		return Robolectric.buildActivity(AlertDialog.class, intent).setup().get();
	}

	@Test
	public void confirmingResendReturnsTheRowOfTheMessage() {
		AlertDialog dialog = open(true);
		assertEquals("确认重发该消息？", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		ShadowActivity shadow = Shadows.shadowOf(dialog);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The position given at launch must come back unchanged. -1 is only the default, so a
		// missing extra fails this check.
		assertEquals(3, shadow.getResultIntent().getIntExtra("position", -1));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void cancelIsOfferedOnlyWhenAsked() {
		// With cancel false, the cancel button is removed from the layout (GONE), not just made
		// invisible.
		assertEquals(View.GONE, open(false).findViewById(R.id.btn_cancel).getVisibility());
		AlertDialog dialog = open(true);
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(dialog).getResultCode());
	}
}
