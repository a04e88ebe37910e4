/*
 * Runs under Robolectric to check Tools.activityJump. Every map entry becomes an extra of the
 * started intent and keeps its type: strings are read back as strings and the Boolean with
 * getBooleanExtra. Passing true finishes the calling activity.
 */
package com.quataren.exp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void jumpCarriesTheMapAsExtrasAndClosesTheCaller() {
		// as WithDrawActivity hands the account and amount to its result screen
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("account", "a@b.cn");
		maps.put("rate_fee", "0.60");
		maps.put("from_save_cmd", true);
		Tools.activityJump(from, Activity.class, true, maps);

		// getNextStartedActivity returns the intent Robolectric recorded from startActivity; if
		// the jump started nothing it would be null and the asserts would throw.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals("a@b.cn", next.getStringExtra("account"));
		assertEquals("0.60", next.getStringExtra("rate_fee"));
		assertTrue(next.getBooleanExtra("from_save_cmd", false));
		assertTrue(from.isFinishing());
	}
}
