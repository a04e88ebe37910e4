/*
 * Tests the feed of the colleague circle as shown in MainActivity's circle tab and in one
 * colleague's own circle screen: paging, an empty channel, like and unlike, liking a removed feed,
 * deleting one's own feed, the author link, forwarding and shared items. Each test publishes feeds
 * through CircleApi before building the activity, so the first load already includes them. It then
 * reads rows through Circle, which binds new views from the adapter on every call.
 */
package com.quataren.exp.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.activity.ContaWebActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.MyGreenStoneCircleActivity;
import com.quataren.exp.activity.TimeAxisShareWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApi;
import backend.Backend;
import backend.CircleApi;
import backend.Data;
import backend.SignedIn;

/** C1 browse, C2 one person's circle, C3 like, C5 delete, C7 share, C9 the author's card: from the 同事圈 tab. */
@RunWith(RobolectricTestRunner.class)
public class CircleFeedTest {

	private Data.User me;
	private Data.User colleague;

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

	private View circleTab() throws Exception {
		// Ready only once mFeedAdapter is set, so the row readers never meet a list without its
		// adapter.
		return Circle.tab(Robolectric.buildActivity(MainActivity.class).setup().get(), list -> list.mFeedAdapter != null);
	}

	@Test
	public void newestFeedsTenAtATimeThenTheRest() throws Exception {
		// Twelve feeds, more than one page.
		for (int i = 0; i < 12; i++) {
			CircleApi.publish(colleague, "动态" + i);
		}
		View tab = circleTab();
		// The first page holds 10 feeds, newest first, so the feed published last is row 0.
		SignedIn.await(() -> Circle.rows(tab).size() == 10);
		assertEquals("动态11", Circle.contents(tab).get(0));
		assertEquals("李律师", Circle.text(Circle.rows(tab).get(0), R.id.item_green_stone_circle_feed_user_name_tv));

		// The footer tap loads the remaining 2; the oldest is then last at index 11, and the
		// footer is gone because nothing is left to load.
		Circle.footer(tab).performClick();
		SignedIn.await(() -> Circle.rows(tab).size() == 12);
		assertEquals("动态0", Circle.contents(tab).get(11));
		assertEquals(View.GONE, Circle.footer(tab).getVisibility());
	}

	@Test
	public void anEmptyChannelSaysSo() throws Exception {
		View tab = circleTab();
		// With no feeds, the footer is shown and carries the empty-channel text.
		SignedIn.await(() -> Circle.footer(tab).getVisibility() == View.VISIBLE);
		assertEquals("当前频道还没有文章", Circle.text(Circle.footer(tab), R.id.xlistview_footer_hint_textview));
	}

	@Test
	public void likeThenUnlike() throws Exception {
		CircleApi.publish(colleague, "开庭");
		View tab = circleTab();
		SignedIn.await(() -> Circle.rows(tab).size() == 1);
		Circle.rows(tab).get(0).findViewById(R.id.feed_option_love_tv).performClick();
		// Rows are fetched again on each check because the views bound earlier do not update.
		SignedIn.await(() -> Circle.text(Circle.rows(tab).get(0), R.id.feed_option_love_tv).equals("取消"));
		assertTrue(Circle.text(Circle.rows(tab).get(0), R.id.item_green_stone_circle_feed_love_tv).contains("张律师"));

		Circle.rows(tab).get(0).findViewById(R.id.feed_option_love_tv).performClick();
		SignedIn.await(() -> Circle.text(Circle.rows(tab).get(0), R.id.feed_option_love_tv).equals("点赞"));
		// With no likes left, the whole likes area is gone.
		assertEquals(View.GONE, Circle.rows(tab).get(0).findViewById(R.id.item_green_stone_circle_feed_love_parent_rl).getVisibility());
	}

	@Test
	public void likingADeletedFeedSaysItIsGone() throws Exception {
		long fid = CircleApi.publish(colleague, "开庭");
		View tab = circleTab();
		SignedIn.await(() -> Circle.rows(tab).size() == 1);
		// Removed on the server after the list loaded, so the row shown is stale when it is liked.
		CircleApi.remove(fid);
		Circle.rows(tab).get(0).findViewById(R.id.feed_option_love_tv).performClick();
		SignedIn.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("抱歉，该内容已删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteMyFeedAfterConfirming() throws Exception {
		CircleApi.publish(me, "我的动态");
		View tab = circleTab();
		SignedIn.await(() -> Circle.rows(tab).size() == 1);
		Circle.rows(tab).get(0).findViewById(R.id.item_green_stone_circle_feed_delete_tv).performClick();
		// Deleting asks for confirmation first; only the dialog's OK button deletes.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
		// Both parts must hold: no rows left, and the footer shown again with the empty-channel
		// text.
		SignedIn.await(() -> Circle.rows(tab).isEmpty() && Circle.footer(tab).getVisibility() == View.VISIBLE);
		assertEquals("当前频道还没有文章", Circle.text(Circle.footer(tab), R.id.xlistview_footer_hint_textview));
	}

	@Test
	public void tappingTheAuthorOpensTheirCard() throws Exception {
		CircleApi.publish(colleague, "开庭");
		View tab = circleTab();
		SignedIn.await(() -> Circle.rows(tab).size() == 1);
		Circle.rows(tab).get(0).findViewById(R.id.item_green_stone_circle_feed_user_name_tv).performClick();
		// The tab's view belongs to MainActivity, so its context is the activity that starts the
		// card.
		MainActivity main = (MainActivity) tab.getContext();
		SignedIn.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals(ContaWebActivity.class.getName(), card.getComponent().getClassName());
		// The colleague's uid is passed as a string extra.
		assertEquals(String.valueOf(colleague.uid), card.getStringExtra("uid"));
	}

	@Test
	public void forwardingAFeedOpensTheShareSheetWithItsLink() throws Exception {
		long fid = CircleApi.publish(colleague, "开庭");
		View tab = circleTab();
		SignedIn.await(() -> Circle.rows(tab).size() == 1);
		Circle.rows(tab).get(0).findViewById(R.id.feed_option_forward_tv).performClick();
		Intent chooser = shadowOf((MainActivity) tab.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("李律师的绿石圈动态", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the feed content, a newline, then the link from Config.getShareUrl
		// for this feed id.
		assertEquals("开庭\n" + Config.getShareUrl(1, String.valueOf(fid)), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aSharedItemOpensItsPage() throws Exception {
		// Turns the feed into a shared item by adding is, title and su to its stored body; su is
		// the page the tap opens.
		CircleApi.body(CircleApi.publish(colleague, "判决书解读", "icon_W96_H96_S3.png")).put("is", 1)
				.put("title", "判决书解读").put("su", "http://pages.example/share/1.html");
		View tab = circleTab();
		SignedIn.await(() -> Circle.rows(tab).size() == 1);
		Circle.rows(tab).get(0).findViewById(R.id.item_green_stone_circle_feed_content_share).performClick();
		Intent page = shadowOf((MainActivity) tab.getContext()).getNextStartedActivity();
		assertEquals(TimeAxisShareWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://pages.example/share/1.html", page.getStringExtra("url"));
	}

	@Test
	public void aColleaguesCircleShowsOnlyTheirFeeds() throws Exception {
		CircleApi.publish(colleague, "李律师的动态");
		CircleApi.publish(me, "我的动态");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGreenStoneCircleActivity.class)
				.putExtra("fromWhere", 5).putExtra("uri", colleague.uri).putExtra("name", "李律师")
				.putExtra("head_path", "").putExtra("is_certified", false);
		MyGreenStoneCircleActivity activity = Robolectric.buildActivity(MyGreenStoneCircleActivity.class, intent).setup().get();
		// The feed list here is nested inside the screen's fragments, which Circle.shown searches
		// through.
		View list = Circle.shown(activity).getView();
		SignedIn.await(() -> Circle.rows(list).size() == 1);
		assertEquals("李律师的动态", Circle.contents(list).get(0));
		// The header with the colleague's name is part of the same list, so it is read from the
		// list's root view.
		assertEquals("李律师", Circle.text(list, R.id.custum_my_green_stone_cricle_head_user_name_tv));
	}
}
