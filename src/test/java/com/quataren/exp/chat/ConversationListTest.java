/*
 * Robolectric tests that drive the conversation list from MainActivity through to ChatActivity and
 * ChatHistorySearchActivity, against the Backend test server. Before each test, start builds a
 * fresh Backend, empties MainActivity's static group caches, signs a user in, adds one client and
 * creates one two-member group that already holds one message from that client, so the list shows
 * exactly one conversation row. openConversations is the shared entry point: it repeats the
 * workbench tap, checks the intent and builds the started screen from it. Each test therefore
 * begins from the state a user would reach.
 */
package com.quataren.exp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.activity.ChatHistorySearchActivity;
import com.quataren.exp.activity.ChatHomeActivity;
import com.quataren.exp.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.ChatApi;
import backend.ContactsApi;
import backend.Data;
import backend.SignedIn;

/** Chat C1 (conversation list from the workbench), C2 (hide one), C11 (search), refresh_group. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

	private Data.User me;
	private Data.User client;
	/**
	 * Id of the group made in start; the click test expects it back as the groupId extra of the
	 * chat intent.
	 */
	private String gi;

	@Before
	public void start() throws Exception {
		Backend.start();
		// Both caches are static on MainActivity, so they outlive one test's activities; clearing
		// them keeps groups from an earlier test out of the counts asserted here.
		MainActivity.CHAT_GROUP_LIST.clear();
		MainActivity.CHAT_GROUP_IDS_SET.clear();
		me = SignedIn.as("13800000031", "张律师");
		client = ContactsApi.addClient("13800000032", "王先生");
		gi = ChatApi.createGroup("", 99, me.uri, client.uri);
		// This message gives the group a preview text, which the first test finds in the row's
		// message view.
		ChatApi.sendText(client.uri, gi, "律师您好");
	}

	@After
	public void stop() {
		Backend.stop();
	}

	/** Opens MainActivity, taps the workbench's chat icon and opens the screen it starts. */
	static ChatHomeActivity openConversations() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.title_rightim).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so a later call in
		// the same test sees only activities started after this point.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatHomeActivity.class.getName(), next.getComponent().getClassName());
		// Building from the captured intent gives the new screen the same extras that the real
		// start would pass.
		ChatHomeActivity home = Robolectric.buildActivity(ChatHomeActivity.class, next).setup().get();
		XListView list = home.findViewById(R.id.list);
		// More than three means the two headers and the footer plus at least one group row, so the
		// wait ends once groups have loaded.
		SignedIn.await(() -> list.getAdapter().getCount() > 3);
		return home;
	}

	static String text(View row, int id) {
		// String.valueOf turns a null text into the string "null" instead of throwing, so a
		// missing text fails the assert rather than the helper.
		return String.valueOf(((TextView) row.findViewById(id)).getText());
	}

	@Test
	public void workbenchIconListsTheConversationsAndATapOpensOne() throws Exception {
		ChatHomeActivity home = openConversations();
		XListView list = home.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(4, adapter.getCount()); // refresh and search headers, one group, footer
		// Position 2 is the first position after the refresh and search headers, which here is the
		// only group.
		View row = adapter.getView(2, null, list);
		assertEquals("王先生", text(row, R.id.name));
		assertTrue(text(row, R.id.message).contains("律师您好"));

		// The position passed is the adapter position, headers included, matching how the row was
		// fetched.
		list.performItemClick(row, 2, adapter.getItemId(2));
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(gi, chat.getStringExtra("groupId"));
	}

	@Test
	public void aHiddenConversationLeavesTheList() throws Exception {
		ChatHomeActivity home = openConversations();
		XListView list = home.findViewById(R.id.list);
		View row = list.getAdapter().getView(2, null, list);
		// The long-click listener is called directly with id 0 rather than through a simulated
		// press.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 2, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Both parts are needed: the toast can show before the adapter refreshes, and a count of 3
		// means only the headers and the footer remain.
		SignedIn.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 3);

		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getAdapter().getCount());
		// Hiding also drops the group from the static cache, not only from the adapter.
		assertTrue(MainActivity.CHAT_GROUP_LIST.isEmpty());
	}

	@Test
	public void searchFindsAConversationByName() throws Exception {
		// A second, named group; the query below must match only this one for the result count to
		// be 1.
		ChatApi.createGroup("劳动仲裁", 99, me.uri, client.uri);
		ChatHomeActivity home = openConversations();
		XListView list = home.findViewById(R.id.list);
		// Position 1 is the search header.
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatHistorySearchActivity.class.getName(), next.getComponent().getClassName());

		ChatHistorySearchActivity search = Robolectric.buildActivity(ChatHistorySearchActivity.class, next).setup().get();
		android.widget.EditText query = search.findViewById(R.id.txtSearch);
		// The results are counted right after setText with no wait, so the screen has to filter
		// synchronously as the text changes.
		query.setText("劳动");
		android.widget.ListView results = search.findViewById(R.id.list);
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		Intent chat = shadowOf(search).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
	}

	@Test
	public void aMessageForAnUnknownGroupReloadsTheGroupList() throws Exception {
		// The activity is built only so that its setup runs; the instance is never used.
		Robolectric.buildActivity(MainActivity.class).setup();
		com.easemob.chat.EMChatManager.getInstance().login(me.uri, "pwd", null);
		// This group is unknown to the app, because the caches were cleared and no list has loaded
		// since.
		String other = ChatApi.createGroup("新群", 99, client.uri, me.uri);
		ChatApi.sendText(client.uri, other, "新消息");
		SignedIn.await(() -> MainActivity.CHAT_GROUP_IDS_SET.contains(other));

		assertTrue(MainActivity.CHAT_GROUP_IDS_SET.contains(other));
		// Two entries means the start group and the new one, so the whole group list was reloaded
		// and not only the new id added.
		assertEquals(2, MainActivity.CHAT_GROUP_LIST.size());
	}
}
