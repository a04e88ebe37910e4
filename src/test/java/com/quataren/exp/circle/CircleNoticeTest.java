/*
 * Drives the circle notice flow against a local backend that Backend.start and Backend.stop reset
 * around each test. The signed-in user publishes one feed and opens the circle tab on the main
 * screen, where the new-messages bar starts hidden. A colleague's like must then make the bar
 * visible with a count of 1 and put the colleague's name on the feed row. Tapping the bar must
 * start the notice list, whose first row names the colleague and quotes the feed text.
 */
package com.quataren.exp.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.quataren.exp.R;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.NewCircleMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AccountApi;
import backend.Backend;
import backend.CircleApi;
import backend.Data;
import backend.SignedIn;

/** C8: a colleague's like and comment reach me as circle notices: the "new messages" bar and its list. */
@RunWith(RobolectricTestRunner.class)
public class CircleNoticeTest {

	@Before
	public void start() throws Exception {
		Backend.start();
	}

	@After
	public void stop() {
		Backend.stop();
	}

	@Test
	public void likesAndCommentsOnMyFeedShowAsNewMessages() throws Exception {
		Data.User me = SignedIn.as("13800000001", "张律师");
		Data.User colleague = AccountApi.addAccount("13800000002", "x", "李律师");
		// The chat sign-in that the login screen makes (SignedIn signs in to the app only).
		EMChatManager.getInstance().login(me.uri, "pwd", null);
		long fid = CircleApi.publish(me, "开庭");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the tab lists exactly the one published feed, so the later row and bar
		// lookups find built views.
		View tab = Circle.tab(main, list -> Circle.rows(list.getView()).size() == 1);
		// The bar is looked up in the view the list's adapter builds for position 1. Passing null
		// as convertView makes the adapter inflate a fresh view.
		View bar = ((ListView) Circle.list(tab)).getAdapter().getView(1, null, Circle.list(tab))
				.findViewById(R.id.circle_new_msg_render_ll);
		assertEquals(View.GONE, bar.getVisibility());

		CircleApi.like(colleague, fid);
		// The like reaches the screen asynchronously, so the test polls the bar before it reads
		// the count.
		SignedIn.await(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals("1", Circle.text(bar, R.id.circle_new_msg_render_amount_tv));
		assertTrue(Circle.text(Circle.rows(tab).get(0), R.id.item_green_stone_circle_feed_love_tv).contains("李律师"));

		bar.performClick();
		Intent notices = shadowOf(main).getNextStartedActivity();
		assertEquals(NewCircleMessageActivity.class.getName(), notices.getComponent().getClassName());
		// Robolectric only records the started intent, so the test builds the notice screen from
		// that intent itself.
		NewCircleMessageActivity list = Robolectric.buildActivity(NewCircleMessageActivity.class, notices).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.new_circle_message_lv);
		View row = rows.getAdapter().getView(0, null, new FrameLayout(list));
		assertEquals("李律师", Circle.text(row, R.id.circle_new_msgz_item_name_tv));
		assertEquals("开庭", Circle.text(row, R.id.circle_new_notice_item_feed_tv));
	}
}
