/*
 * Tests two ways of reaching ChatActivity with a group the app creates on demand: the default
 * group on the client tab, and the message button on a contact's operation screen. Each test
 * checks the started intent, MainActivity's static group cache and the server's member list.
 * Together these show that the group exists on the server and in the cache by the time the chat
 * opens.
 */
package com.quataren.exp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.R;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.activity.ContactsOperationActivity;
import com.quataren.exp.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.ChatApi;
import backend.ContactsApi;
import backend.Data;
import backend.SignedIn;

/** Chat C4 / foundation F3: a conversation with a contact, and the "on duty" client group. */
@RunWith(RobolectricTestRunner.class)
public class StartConversationTest {

	private Data.User me;

	@Before
	public void start() throws Exception {
		Backend.start();
		// With the static caches cleared, the index 0 and size 1 asserts refer only to the group
		// this test creates.
		MainActivity.CHAT_GROUP_LIST.clear();
		MainActivity.CHAT_GROUP_IDS_SET.clear();
		me = SignedIn.as("13800000051", "张律师");
	}

	@After
	public void stop() {
		Backend.stop();
	}

	@Test
	public void onDutyOnTheClientTabOpensTheCustomerServiceGroup() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_client).performClick();
		SignedIn.await(() -> true);
		ViewGroup grid = main.findViewById(R.id.my_client_fragment_default_group_rl);
		// The first entry of the default group grid; the tap goes to its avatar view.
		grid.getChildAt(0).findViewById(R.id.civ_chat_more_avator).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		SignedIn.await(() -> shadowOf(main).peekNextStartedActivity() != null);

		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		String gi = chat.getStringExtra("groupId");
		// The group created on demand is the first cached entry, and its type is 4.
		assertEquals(4, MainActivity.CHAT_GROUP_LIST.get(0).getGroupType());
		assertEquals(gi, MainActivity.CHAT_GROUP_LIST.get(0).getGroupId());
		// Only the signed-in user is a member; no client is added to this group.
		assertEquals(java.util.Collections.singletonList(me.uri), ChatApi.members(gi));
	}

	@Test
	public void sendMessageToAFriendOpensTheirTwoPartyConversation() throws Exception {
		Data.User client = ContactsApi.addClient("13800000052", "王先生");
		ContactInfo contact = new ContactInfo();
		contact.setUsr_uri(client.uri);
		contact.setName("王先生");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsOperationActivity.class)
				.putExtra("OperationNum", 0).putExtra("ContactInfo", contact);
		ContactsOperationActivity screen = Robolectric.buildActivity(ContactsOperationActivity.class, intent).setup().get();
		screen.findViewById(R.id.contact_operation_imageButton).performClick();
		SignedIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		String gi = chat.getStringExtra("groupId");
		// Exactly one cached group, the new two-party one, with both users as members on the
		// server.
		assertEquals(1, MainActivity.CHAT_GROUP_LIST.size());
		assertTrue(ChatApi.members(gi).contains(client.uri) && ChatApi.members(gi).contains(me.uri));
	}
}
