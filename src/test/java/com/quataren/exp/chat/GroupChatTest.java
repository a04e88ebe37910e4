/*
 * Tests the group chat screen and the screens reached from it: sending and receiving, a group that
 * has vanished from the server, the members screen's description and rename, leaving, and history
 * search. start creates a fresh backend with a two-member group and logs the chat client in as the
 * signed-in user; stop undoes both in reverse order. openChat builds ChatActivity directly from an
 * intent that carries the group id, and openMembers reaches the members screen from it by the
 * title bar icon, so every members test also goes through a live chat. textOf flattens a row into
 * its visible texts, so the asserts do not depend on the row layout.
 */
package com.quataren.exp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.quataren.exp.R;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.activity.ChatMembersActivity;
import com.quataren.exp.activity.FindChatLogActivity;
import com.quataren.exp.activity.ChatHomeActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.fragment.ChatAllGroupFragment;
import com.quataren.exp.db.LocalDataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.ChatApi;
import backend.ContactsApi;
import backend.Data;
import backend.SignedIn;

/** Chat C3 (send and receive in a group), C7 (members, description, group name), C8 (leave), C9 (search the history). */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	private Data.User me;
	private Data.User client;
	private String gi;

	@Before
	public void start() throws Exception {
		Backend.start();
		MainActivity.CHAT_GROUP_LIST.clear();
		MainActivity.CHAT_GROUP_IDS_SET.clear();
		me = SignedIn.as("13800000041", "张律师");
		client = ContactsApi.addClient("13800000042", "王先生");
		gi = ChatApi.createGroup("", 99, me.uri, client.uri);
		// The reply and history tests need this login, so that messages the client sends reach
		// this device.
		EMChatManager.getInstance().login(me.uri, "pwd", null);
	}

	@After
	public void stop() {
		// Logs out before the backend stops, the reverse of the order used in start.
		EMChatManager.getInstance().logout();
		Backend.stop();
	}

	private ChatActivity openChat() throws Exception {
		// chatType 2 is the same value the circle's duty tag sends when it opens a group chat in
		// ChannelTest.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("chatType", 2).putExtra("groupId", gi);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		SignedIn.await(() -> true);
		return chat;
	}

	/**
	 * Walks the view tree depth first and appends each visible TextView's text followed by a bar;
	 * a row with visible texts A and B gives "A|B|". Only the TextView's own visibility is
	 * checked, so text inside a gone parent still counts.
	 */
	static String textOf(View row) {
		StringBuilder out = new StringBuilder();
		if (row instanceof TextView && row.getVisibility() == View.VISIBLE) {
			out.append(((TextView) row).getText()).append('|');
		}
		if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				out.append(textOf(((ViewGroup) row).getChildAt(i)));
			}
		}
		return out.toString();
	}

	@Test
	public void aTypedMessageReachesTheGroupAndAReplyIsShown() throws Exception {
		ChatActivity chat = openChat();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("请把合同发给我");
		chat.findViewById(R.id.btn_send).performClick();
		ListView list = chat.findViewById(R.id.list);
		// The list is empty before the send, so item 0 is the message just sent.
		EMMessage mine = (EMMessage) list.getAdapter().getItem(0);
		// The status is read from the message object on each check, so the wait ends when that
		// object is marked as sent.
		SignedIn.await(() -> mine.status == EMMessage.Status.SUCCESS);

		List<JSONObject> sent = ChatApi.messages(gi);
		// On the server the text sits under msg.msg and the sender's uri under ext.f; index 0 is
		// the first message stored for the group.
		assertEquals("请把合同发给我", sent.get(0).getJSONObject("msg").getString("msg"));
		assertEquals(me.uri, sent.get(0).getJSONObject("ext").getString("f"));

		ChatApi.sendText(client.uri, gi, "好的，稍后发送");
		// A count of 2 means the reply was appended after the sent message, so the reply is at
		// index 1.
		SignedIn.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(textOf(list.getAdapter().getView(1, null, list)).contains("好的，稍后发送"));
		// Both the sent message and the received one have also been stored in the local database.
		assertEquals(2, LocalDataManager.getInstance(chat).queryChatMessageByGroupIdAsc(gi).size());
	}

	@Test
	public void aClosedConversationClosesTheScreen() throws Exception {
		ChatActivity chat = openChat();
		// Restarting the backend drops the group from the server, and the user then has to be
		// signed in again.
		Backend.start(); // fresh server data: the group is gone
		SignedIn.as("13800000041", "张律师");
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("还在吗");
		chat.findViewById(R.id.btn_send).performClick();
		SignedIn.await(chat::isFinishing);
		assertTrue(chat.isFinishing());
		// A send to a group that no longer exists finishes the screen and also records the group
		// id in MainActivity's removal set.
		assertTrue(MainActivity.CHAT_GROUP_REMOVE_ID_SET.contains(gi));
	}

	/** Opens the chat, taps its title bar's group icon and opens the members screen it starts. */
	private ChatMembersActivity openMembers() throws Exception {
		ChatActivity chat = openChat();
		((ViewGroup) chat.findViewById(R.id.actionbar_right_fl)).getChildAt(0).performClick();
		// The chat starts the members screen for a result; the leave test reads that result's
		// close flag.
		Intent next = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ChatMembersActivity.class.getName(), next.getComponent().getClassName());
		ChatMembersActivity members = Robolectric.buildActivity(ChatMembersActivity.class, next).setup().get();
		// The adapter can still be null before loading ends, so it is checked for null before its
		// count is read.
		SignedIn.await(() -> ((android.widget.GridView) members.findViewById(R.id.child_group_member_gv)).getAdapter() != null
				&& ((android.widget.GridView) members.findViewById(R.id.child_group_member_gv)).getAdapter().getCount() > 0);
		return members;
	}

	@Test
	public void theMembersScreenListsTheClientSavesTheDescriptionAndRenamesTheGroup() throws Exception {
		// 修改群名 is offered from three members on
		gi = ChatApi.createGroup("", 99, me.uri, client.uri, ContactsApi.addClient("13800000043", "李女士").uri);
		ChatMembersActivity members = openMembers();
		android.widget.GridView grid = members.findViewById(R.id.child_group_member_gv);
		assertTrue(textOf(grid.getAdapter().getView(0, null, grid)).contains("王先生"));

		((EditText) members.findViewById(R.id.group_info)).setText("劳动合同纠纷");
		// Saving is the title bar's right button on the members screen.
		members.findViewById(R.id.chat_member_title).findViewById(R.id.title_right).performClick();
		SignedIn.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("劳动合同纠纷", ChatApi.description(gi));

		members.findViewById(R.id.fl_reGroupname).performClick();
		SignedIn.await(() -> true);
		android.app.Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.txtText)).setText("白氏协议离婚");
		rename.findViewById(R.id.tvOK).performClick();
		SignedIn.await(() -> "群组重命名成功!".equals(ShadowToast.getTextOfLatestToast()));
		// the server keeps the name: the members screen opened again shows it
		assertEquals("白氏协议离婚", ((TextView) openMembers().findViewById(R.id.tvGroupName)).getText().toString());
	}

	@Test
	public void leavingTheConversationDeletesItAndClosesTheChat() throws Exception {
		// the conversation list has loaded the group, as it has when a user comes from it
		ChatHomeActivity.loadAllGroups(RuntimeEnvironment.getApplication(), new ChatAllGroupFragment());
		SignedIn.await(() -> MainActivity.CHAT_GROUP_IDS_SET.contains(gi));
		ChatMembersActivity members = openMembers();
		members.findViewById(R.id.tvExit).performClick();
		// The exit asks for confirmation in a dialog, and only its OK button starts the leave.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
		SignedIn.await(members::isFinishing);

		assertTrue(members.isFinishing());
		// The close flag in the result is how the members screen tells the chat that started it to
		// close as well.
		assertTrue(shadowOf(members).getResultIntent().getBooleanExtra("close", false));
		// After leaving, the server reports no members left in the group.
		assertTrue(ChatApi.members(gi).isEmpty());
		assertTrue(MainActivity.CHAT_GROUP_REMOVE_ID_SET.contains(gi));
	}

	@Test
	public void searchingTheHistoryOpensTheChatAtTheMessageFound() throws Exception {
		// Built so that incoming messages are received and stored locally, which the store query
		// below depends on.
		Robolectric.buildActivity(MainActivity.class).setup(); // receives the messages
		ChatApi.sendText(client.uri, gi, "开庭时间是下周三");
		LocalDataManager store = LocalDataManager.getInstance(RuntimeEnvironment.getApplication());
		// Waiting for the first message to be stored before sending the second fixes their order,
		// so the searched message is first in the history.
		SignedIn.await(() -> store.queryChatMessageByGroupIdAsc(gi).size() == 1);
		ChatApi.sendText(client.uri, gi, "谢谢");
		ChatMembersActivity members = openMembers();
		members.findViewById(R.id.tvChats).performClick();
		Intent next = shadowOf(members).getNextStartedActivity();
		assertEquals(FindChatLogActivity.class.getName(), next.getComponent().getClassName());

		FindChatLogActivity find = Robolectric.buildActivity(FindChatLogActivity.class, next).setup().get();
		// The search field sits in a dialog that the screen opens during setup, so it is found
		// through the latest dialog.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtSearch)).setText("开庭");
		ListView results = dialog.findViewById(R.id.common_lstv);
		// Only the first message contains the query, so there is one result.
		assertEquals(1, results.getAdapter().getCount());
		assertTrue(textOf(results.getAdapter().getView(0, null, results)).contains("王先生"));
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		Intent chat = shadowOf(find).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Position 0 is the index of the found message in the group's ascending history, and the
		// chat opens there.
		assertEquals(0, chat.getIntExtra("position", -1));
	}
}
