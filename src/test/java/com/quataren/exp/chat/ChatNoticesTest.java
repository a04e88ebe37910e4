/*
 * Covers what reaches the app while it runs: a chat message, a new-question notice, and trade and
 * certification notices. Setup builds MainActivity before logging in to the chat SDK, so the
 * activity exists when messages arrive. Notification tests empty the running-process list first
 * and then read the notification posted under HXNotifierManager.NOTICE_ID. They replay its content
 * intent into a fresh MainActivity to see where a tap leads.
 */
package com.quataren.exp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.easemob.chat.EMChatManager;
import com.quataren.common.config.AppConfig;
import com.quataren.common.context.AppContext;
import com.quataren.exp.R;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.hx.HXNotifierManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import backend.Backend;
import backend.ChatApi;
import backend.ContactsApi;
import backend.Data;
import backend.SignedIn;

/** Chat C13 (incoming messages and notices: notification, badge, flags) and C14 (the trade/certification notices tab). */
@RunWith(RobolectricTestRunner.class)
public class ChatNoticesTest {

	private Data.User me;
	private Data.User client;
	private String gi;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		Backend.start();
		MainActivity.CHAT_GROUP_LIST.clear();
		MainActivity.CHAT_GROUP_IDS_SET.clear();
		me = SignedIn.as("13800000071", "张律师");
		client = ContactsApi.addClient("13800000072", "王先生");
		gi = ChatApi.createGroup("", 99, me.uri, client.uri);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EMChatManager.getInstance().login(me.uri, "pwd", null);
	}

	/** The user has left the app: no process of it is in the foreground. */
	private static void inTheBackground() {
		android.app.ActivityManager manager = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setProcesses(new java.util.ArrayList<android.app.ActivityManager.RunningAppProcessInfo>());
	}

	@After
	public void stop() {
		EMChatManager.getInstance().logout();
		Backend.stop();
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null until something is posted under NOTICE_ID, which is what the awaits below wait for.
		return shadowOf(manager).getNotification(HXNotifierManager.NOTICE_ID);
	}

	@Test
	public void aMessageInTheBackgroundIsNotifiedCountedAndItsNotificationOpensTheChat() throws Exception {
		// The manufacturer is set before the message arrives, and the test then expects the last
		// broadcast to be a badge update.
		ShadowBuild.setManufacturer("samsung");
		inTheBackground();
		// The expected notification text is the em_push_title carried inside em_apns_ext.
		ChatApi.send(client.uri, gi, "律师您好", new JSONObject()
				.put("em_apns_ext", new JSONObject().put("em_push_title", "王先生：律师您好").toString()));
		SignedIn.await(() -> notification() != null);

		assertEquals("王先生：律师您好", String.valueOf(shadowOf(notification()).getContentText()));
		assertEquals(1, LocalDataManager.getInstance(main).queryChatMessageAllUnreadCount());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked. Its badge count of 1 matches the single unread
		// message.
		Intent badge = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(1, badge.getIntExtra("badge_count", 0));

		Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
		// MainActivity built from the tapped intent starts the chat itself, so the started intent
		// is read from the application.
		Robolectric.buildActivity(MainActivity.class, tapped).setup();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(gi, chat.getStringExtra("groupId"));
		// the chat opens on the client's message and sends nothing
		ListView list = Robolectric.buildActivity(ChatActivity.class, chat).setup().get().findViewById(R.id.list);
		SignedIn.await(() -> true);
		// One row and one stored message mean that opening from the notification added nothing.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, ChatApi.messages(gi).size());
	}

	@Test
	public void aNewQuestionNoticeFlagsItAndItsNotificationOpensTheQuestionTab() throws Exception {
		inTheBackground();
		ChatApi.notice(me.uri, 1, "有新的问题", new JSONObject());
		SignedIn.await(() -> notification() != null);

		// The type 1 notice sets has_new_question, and its notification's intent then selects the
		// question tab.
		assertTrue(AppConfig.getAppSettingBoolean(main, "has_new_question"));
		Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		assertTrue(((RadioButton) opened.findViewById(R.id.main_tab_question)).isChecked());
	}

	@Test
	public void tradeAndCertificationNoticesAreListedNewestFirstOnTheNoticeTab() throws Exception {
		ChatApi.notice(me.uri, 7, "您收到服务费500元", new JSONObject().put("fe", "500"));
		LocalDataManager store = LocalDataManager.getInstance(main);
		SignedIn.await(() -> store.queryNoticeMessageByNoticeType(7).size() == 1);
		// The 5 ms gap gives the two notices distinct times, so newest-first is a real order to
		// check.
		Thread.sleep(5);
		ChatApi.notice(me.uri, 18, "您的认证已通过", new JSONObject().put("t", 0));
		SignedIn.await(() -> store.queryNoticeMessageByNoticeType(18).size() == 1);
		// The type 18 notice with t 0 sets the signed-in user's auth status to 2.
		assertEquals(2, AppContext.getCurrentUser().getAuthStatus());

		main.findViewById(R.id.main_tab_notice).performClick();
		SignedIn.await(() -> true);
		ListView list = main.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(GroupChatTest.textOf(list.getAdapter().getView(0, null, list)).contains("您的认证已通过"));
		assertTrue(GroupChatTest.textOf(list.getAdapter().getView(1, null, list)).contains("您收到服务费500元"));

		// a long press on the newest notice, 删除 in its menu
		shadowOf(list).populateItems();
		// populateItems above lays out the rows, so getChildAt(0), the newest notice, exists for
		// the long press.
		list.showContextMenuForChild(list.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SignedIn.await(() -> list.getAdapter().getCount() == 1);
		assertTrue(GroupChatTest.textOf(list.getAdapter().getView(0, null, list)).contains("您收到服务费500元"));
		// Deleting removes the notice from the local store as well as from the list.
		assertEquals(0, store.queryNoticeMessageByNoticeType(18).size());
	}
}
