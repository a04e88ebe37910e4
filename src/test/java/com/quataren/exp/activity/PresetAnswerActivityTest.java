/*
 * Tests the preset-reply screen against the Backend. setUp signs in a fresh account, opens the
 * activity and waits until its first load has set an adapter. Every change goes through the reply
 * dialog or the long-press menu. The helpers detect that a change finished when a new adapter
 * object replaces the old one, and the shared list field is read after each reload.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.exp.R;
import com.quataren.exp.dialogs.PresetAnswerOperationDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.AccountApi;
import backend.Backend;
import backend.Data;

/** Q5: preset replies (常用语) kept on the server, edited in the dialog and sent back to the chat. */
@RunWith(RobolectricTestRunner.class)
public class PresetAnswerActivityTest {

	private PresetAnswerActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Data.User u = AccountApi.addAccount("13800000021", "pwd", "张律师");
		u.token = "tok21";
		AppUser user = new AppUser();
		user.setUid(u.uid);
		user.setToken(u.token);
		user.setUri(u.uri);
		AppContext.signin(RuntimeEnvironment.getApplication(), user);
		activity = Robolectric.buildActivity(PresetAnswerActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.lvAnswer);
		waitFor(() -> list.getAdapter() != null);
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/**
	 * Polls up to 1000 times, idling the main looper and sleeping 10 ms each round, so about ten
	 * seconds. The final assert turns a timeout into a test failure instead of letting the test go
	 * on with stale state.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Fills the open reply dialog and saves; waits for the reloaded list. */
	private void save(String title, String content, int expectedCount) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtTitle)).setText(title);
		((EditText) dialog.findViewById(R.id.txtText)).setText(content);
		// Captured before the click because the reload is detected by reference. Taking it
		// afterwards could catch the new adapter and then time out.
		Object before = list.getAdapter();
		dialog.findViewById(R.id.tvSave).performClick();
		waitForReload(before, expectedCount);
	}

	/** Every save or delete reloads the list into a new adapter. */
	private void waitForReload(Object before, int expectedCount) throws InterruptedException {
		// Compares identity, not contents, because an edit can leave the row count unchanged.
		waitFor(() -> list.getAdapter() != before);
		assertEquals(expectedCount, list.getAdapter().getCount());
	}

	private void add(String title, String content, int expectedCount) throws Exception {
		activity.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		save(title, content, expectedCount);
	}

	/**
	 * Rows are JSONObjects. In these tests "t" equals the title and "c" equals the content typed
	 * into the dialog.
	 */
	private JSONObject row(int i) {
		return (JSONObject) list.getAdapter().getItem(i);
	}

	/** Long-presses row i and picks menu item 0 edit, 1 send, 2 delete. */
	private void menu(int row, int item) {
		// Calls the long-click listener directly, with a null view and the row passed as both
		// position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		PresetAnswerOperationDialog menu = (PresetAnswerOperationDialog) ShadowDialog.getLatestDialog();
		// Clicking an item by position in the menu's mListView picks the action.
		menu.mListView.performItemClick(null, item, item);
	}

	@Test
	public void addedReplyIsListedAndATapSendsItToTheChat() throws Exception {
		add("问候", "您好，请问有什么可以帮您？", 1);
		assertEquals("问候", row(0).getString("t"));

		// A plain tap closes the screen with RESULT_OK and returns the reply's content as the
		// "text" extra.
		list.performItemClick(null, 0, 0);
		assertTrue(activity.isFinishing());
		Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
		assertEquals("您好，请问有什么可以帮您？", result.getStringExtra("text"));
	}

	@Test
	public void addAfterAnEditMakesANewReply() throws Exception {
		add("问候", "您好", 1);
		menu(0, 0);
		// The count stays at 1, which shows the save replaced the edited row instead of adding a
		// new one.
		save("问候", "您好，在的", 1);
		assertEquals("您好，在的", row(0).getString("c"));

		// After an edit, the add button must start a new reply: the edited row stays first and the
		// new one comes second.
		add("收费", "图文咨询50元/次", 2);
		assertEquals("您好，在的", row(0).getString("c"));
		assertEquals("收费", row(1).getString("t"));
	}

	@Test
	public void deleteFromTheMenuRemovesTheReply() throws Exception {
		add("问候", "您好", 1);
		add("收费", "图文咨询50元/次", 2);
		Object before = list.getAdapter();
		// Item 2 deletes. The adapter captured just before the menu is what the reload is detected
		// against.
		menu(0, 2);
		waitForReload(before, 1);
		assertEquals("收费", row(0).getString("t"));
	}

	@Test
	public void emptyTitleIsRefusedOnTheDevice() throws Exception {
		activity.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtText)).setText("您好");
		dialog.findViewById(R.id.tvSave).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		// The title is left empty. The refusal shows a toast and leaves the dialog open.
		assertTrue(dialog.isShowing());
	}
}
