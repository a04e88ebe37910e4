/*
 * Covers commenting, replying and the feed detail screen. Each test first seeds accounts, feeds,
 * likes and comments through the API classes, then drives the real screens. Robolectric only
 * records started activities, so the helpers build each started screen from its intent. They pause
 * the list while that screen is in front and resume it afterwards. Results are handed back by hand
 * with receiveResult. openTab sets main and tab and must run before send or any lookup that uses
 * them.
 */
package com.quataren.exp.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quataren.exp.R;
import com.quataren.exp.activity.CircleCommentActivity;
import com.quataren.exp.activity.FeedDetailActivity;
import com.quataren.exp.activity.GreenStoneCircleActivity;
import com.quataren.exp.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountApi;
import backend.Backend;
import backend.CircleApi;
import backend.Data;
import backend.SignedIn;

/** C4 comment and reply, C6 a feed's detail (comments, deleting a comment, deleting the feed from the tab and from 绿石圈). */
@RunWith(RobolectricTestRunner.class)
public class CommentAndDetailTest {

	private Data.User me;
	private Data.User colleague;
	/**
	 * Kept as a controller, not an activity, so send and the delete test can pause and resume the
	 * list around the screens they open.
	 */
	private ActivityController<MainActivity> main;
	private View tab;

	@Before
	public void start() throws Exception {
		Backend.start();
		me = SignedIn.as("13800000001", "张律师");
		colleague = AccountApi.addAccount("13800000002", "x", "李律师");
	}

	@After
	public void stop() {
		Backend.stop();
	}

	/**
	 * Every test here seeds exactly one feed first, so waiting for one row means the tab has
	 * loaded it.
	 */
	private void openTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		tab = Circle.tab(main.get(), list -> Circle.rows(list.getView()).size() == 1);
	}

	/**
	 * Builds comment i's view from the adapter of the comment list nested inside a feed row and
	 * returns that comment's text.
	 */
	private static String commentLine(View row, int i) {
		ListView comments = (ListView) row.findViewById(R.id.item_green_stone_circle_feed_comment_listview);
		return Circle.text(comments.getAdapter().getView(i, null, comments), R.id.comment_list_tv);
	}

	/** Types into the comment screen the list started and sends it; the list resumes. */
	private void send(Intent started, String text) throws Exception {
		assertEquals(CircleCommentActivity.class.getName(), started.getComponent().getClassName());
		// The list is paused before the comment screen is built and resumed after it finishes. The
		// assertions that follow send read the rows only after that resume.
		main.pause();
		CircleCommentActivity comment = Robolectric.buildActivity(CircleCommentActivity.class, started).setup().get();
		((EditText) comment.findViewById(R.id.circle_comment_et)).setText(text);
		((ViewGroup) comment.findViewById(R.id.actionbar_right_fl)).getChildAt(0).performClick();
		// Sending is asynchronous, and the screen finishing is the only signal the test waits on.
		SignedIn.await(comment::isFinishing);
		main.resume();
	}

	@Test
	public void aCommentShowsUnderTheFeed() throws Exception {
		CircleApi.publish(colleague, "开庭");
		openTab();
		Circle.rows(tab).get(0).findViewById(R.id.feed_option_comment_tv).performClick();
		send(shadowOf(main.get()).getNextStartedActivity(), "同意");
		assertTrue(commentLine(Circle.rows(tab).get(0), 0).contains("同意"));
	}

	@Test
	public void tappingAColleaguesCommentReplies() throws Exception {
		long fid = CircleApi.publish(me, "开庭");
		CircleApi.comment(colleague, fid, "几点？");
		openTab();
		ListView comments = (ListView) Circle.rows(tab).get(0).findViewById(R.id.item_green_stone_circle_feed_comment_listview);
		// Clicking the colleague's comment must start the comment screen as a reply, carrying the
		// colleague's name in the d_name extra.
		comments.performItemClick(null, 0, 0);
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("李律师", started.getStringExtra("d_name"));
		send(started, "九点");
		String line = commentLine(Circle.rows(tab).get(0), 0);
		// The line is passed as the assertion message so that a failure shows the text actually
		// rendered.
		assertTrue(line, line.contains("李律师") && line.contains("九点"));
	}

	@Test
	public void theDetailListsCommentsAndTheOwnerDeletesOneThenTheFeed() throws Exception {
		long fid = CircleApi.publish(me, "开庭");
		CircleApi.like(colleague, fid);
		CircleApi.comment(colleague, fid, "几点？");
		openTab();
		Circle.rows(tab).get(0).findViewById(R.id.item_green_stone_circle_feed_parent_rl).performClick();
		// The detail screen is not started within the click itself, so the test waits until an
		// intent is queued.
		SignedIn.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(FeedDetailActivity.class.getName(), started.getComponent().getClassName());
		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, started).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.feed_detail_lv);
		assertEquals("开庭", Circle.text(detail.findViewById(android.R.id.content), R.id.feed_detail_content_tv));
		ListAdapter rows = list.getAdapter();
		// Three rows are expected, and the comment is read from position 2. Deleting the comment
		// must bring the count down to 2.
		assertEquals(1 + 2, rows.getCount());
		View comment = rows.getView(2, null, new FrameLayout(detail));
		assertEquals("几点？", Circle.text(comment, R.id.item_green_stone_circle_comment_content_tv));

		// A long press opens the confirm dialog, and btn_tip_ok confirms the delete.
		comment.findViewById(R.id.item_green_stone_circle_comment_parent_rl).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
		SignedIn.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());

		// 删除 the feed: the tab gets the detail's result, then resumes, and lists it no more
		main.pause();
		detail.findViewById(R.id.feed_detail_delete_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
		SignedIn.await(detail::isFinishing);
		// Delivers the detail's result code and intent to the main screen as the reply to the same
		// start intent, the step Robolectric does not perform on its own.
		shadowOf(main.get()).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		main.resume();
		SignedIn.await(() -> Circle.rows(tab).isEmpty());
		assertTrue(Circle.rows(tab).isEmpty());
	}

	@Test
	public void deletingTheFeedInItsDetailReloadsTheCircle() throws Exception {
		CircleApi.publish(me, "开庭");
		// The 绿石圈 screen is built directly. Circle.shown can be null until its list is shown, so
		// the wait checks for null before it counts rows.
		ActivityController<GreenStoneCircleActivity> circle = Robolectric.buildActivity(GreenStoneCircleActivity.class).setup();
		SignedIn.await(() -> Circle.shown(circle.get()) != null && Circle.rows(Circle.shown(circle.get()).getView()).size() == 1);
		View list = Circle.shown(circle.get()).getView();
		Circle.rows(list).get(0).findViewById(R.id.item_green_stone_circle_feed_parent_rl).performClick();
		// From this screen the detail is started for a result, so the test reads the for-result
		// queue, not the plain one.
		SignedIn.await(() -> shadowOf(circle.get()).peekNextStartedActivityForResult() != null);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(circle.get()).getNextStartedActivityForResult();
		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, started.intent).setup().get();
		detail.findViewById(R.id.feed_detail_delete_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
		SignedIn.await(detail::isFinishing);

		shadowOf(circle.get()).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The reload is asynchronous. The footer becoming visible with the empty-channel hint
		// shows the circle reloaded and now lists nothing.
		SignedIn.await(() -> Circle.footer(list).getVisibility() == View.VISIBLE);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("当前频道还没有文章", Circle.text(Circle.footer(list), R.id.xlistview_footer_hint_textview));
	}
}
