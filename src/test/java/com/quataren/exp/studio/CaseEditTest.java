/*
 * Drives AddCaseActivity under Robolectric to check how adding, editing or refusing a case changes
 * the "cs" array in the signed-in user's profile, with a fresh backend for each test. open()
 * always seeds the intent with one existing case dated May 2019. So "add" is expected to append
 * after that case and "edit" at position 0 to overwrite it. save() fills both fields, taps the
 * action-bar button and waits for the activity to finish, so the profile is read only after the
 * save has run.
 */
package com.quataren.exp.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;

import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.activity.AddCaseActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;
import backend.StudioApi;
import backend.SignedIn;

/** Studio job S8: a representative case is added to, or edited in, the whole list saved with the profile. */
@RunWith(RobolectricTestRunner.class)
public class CaseEditTest {

	private Application app;
	private int uid;
	/**
	 * The seeded case's timestamp comes from the same Util call the tests use for expected "t"
	 * values, so comparisons never depend on its exact format.
	 */
	private final String may2019 = Util.date2TimeStamp("2019年5月", "yyyy年MM月");

	@Before
	public void start() throws Exception {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		// SignedIn.as needs the backend started first; the uid it returns is the key for every
		// profile lookup below.
		uid = SignedIn.as("13800000004", "赵律师").uid;
	}

	@After
	public void stop() {
		Backend.stop();
	}

	private AddCaseActivity open(String what, int position) {
		// CT and CD are parallel one-element lists of time and description; position -1 goes with
		// "add" and an index with "edit".
		Intent intent = new Intent(app, AddCaseActivity.class).putExtra("what", what).putExtra("position", position)
				.putStringArrayListExtra("CT", new ArrayList<String>(Arrays.asList(may2019)))
				.putStringArrayListExtra("CD", new ArrayList<String>(Arrays.asList("某合同纠纷胜诉")));
		return Robolectric.buildActivity(AddCaseActivity.class, intent).setup().get();
	}

	private void save(AddCaseActivity activity, String time, String text) throws Exception {
		((EditText) activity.findViewById(R.id.et_cTime)).setText(time);
		((EditText) activity.findViewById(R.id.et_cDescription)).setText(text);
		activity.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		// The save finishes asynchronously, so the caller waits for isFinishing before it reads
		// the profile.
		SignedIn.await(activity::isFinishing);
	}

	@Test
	public void addedCaseIsSavedAfterTheExistingOnes() throws Exception {
		AddCaseActivity activity = open("add", -1);
		save(activity, "2020年3月", "某股权转让案");
		assertTrue(activity.isFinishing());
		JSONArray cs = StudioApi.profileOf(uid).getJSONArray("cs");
		// Two entries show the whole list was saved: index 0 keeps the seeded case and index 1
		// holds the new one.
		assertEquals(2, cs.length());
		assertEquals("某合同纠纷胜诉", cs.getJSONObject(0).getString("cd"));
		assertEquals(Util.date2TimeStamp("2020年3月", "yyyy年MM月"), cs.getJSONObject(1).getString("t"));
		assertEquals("某股权转让案", cs.getJSONObject(1).getString("cd"));
	}

	@Test
	public void editedCaseReplacesItsEntry() throws Exception {
		AddCaseActivity activity = open("edit", 0);
		// The seeded date is shown back zero-padded as "2019年05月", not in the "2019年5月" form it
		// was built from.
		assertEquals("2019年05月", ((EditText) activity.findViewById(R.id.et_cTime)).getText().toString());
		save(activity, "2019年6月", "某合同纠纷二审胜诉");
		JSONArray cs = StudioApi.profileOf(uid).getJSONArray("cs");
		assertEquals(1, cs.length());
		assertEquals("某合同纠纷二审胜诉", cs.getJSONObject(0).getString("cd"));
		assertEquals(Util.date2TimeStamp("2019年6月", "yyyy年MM月"), cs.getJSONObject(0).getString("t"));
	}

	@Test
	public void emptyDescriptionIsRefusedWithoutSaving() throws Exception {
		AddCaseActivity activity = open("add", -1);
		((EditText) activity.findViewById(R.id.et_cTime)).setText("2020年3月");
		// The description is left empty and save() is not used, because this activity must not
		// finish and waiting for that would never succeed.
		activity.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_right_tv).performClick();
		assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// With no "cs" key at all, nothing was written, not even the seeded list.
		assertFalse(StudioApi.profileOf(uid).has("cs"));
	}

	@Test
	public void tappingTheDateOpensThePickerWhenAddingOrEditing() throws Exception {
		for (String what : Arrays.asList("add", "edit")) {
			// Both modes open at position 0, and each pass builds its own activity, so the latest
			// dialog belongs to that pass.
			AddCaseActivity activity = open(what, 0);
			activity.findViewById(R.id.et_cTime).performClick();
			assertTrue(what, ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
			assertTrue(what, ShadowDialog.getLatestDialog().isShowing());
			assertFalse(what, activity.isFinishing());
		}
	}
}
