/*
 * setUp opens the publish screen from 绿石圈 the way a tap would, then pauses and stops the circle as
 * if it were behind. The tests fill the form, tap publish and wait for the screen to finish. They
 * then read the posted JSON through CircleApi.latest and check, with Backend.object, that each
 * referenced upload is stored. One test restarts the circle to check that the new feed is listed
 * there.
 */
package com.quataren.exp.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.quataren.exp.R;
import com.quataren.exp.activity.GreenStoneCircleActivity;
import com.quataren.exp.activity.PublishFeedActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.CircleApi;
import backend.SignedIn;

/** C11: publishing from 绿石圈 (发布): text with a recorded audio, a recorded video, nothing at all. */
@RunWith(RobolectricTestRunner.class)
public class PublishFeedTest {

	/**
	 * Left stopped by setUp so that a test can restart and resume it, as on returning from the
	 * publish screen.
	 */
	private ActivityController<GreenStoneCircleActivity> circle;
	private ActivityController<PublishFeedActivity> publish;

	@Before
	public void start() throws Exception {
		Backend.start();
		// The host has no media decoder: every recorded file plays for 3 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		SignedIn.as("13800000001", "张律师");
		circle = Robolectric.buildActivity(GreenStoneCircleActivity.class).setup();
		// The publish button is tapped only once the circle shows its list.
		SignedIn.await(() -> Circle.shown(circle.get()) != null);
		circle.get().findViewById(R.id.green_stone_circle_publish_tv).performClick();
		Intent next = shadowOf(circle.get()).getNextStartedActivity();
		assertEquals(PublishFeedActivity.class.getName(), next.getComponent().getClassName());
		// Stopping the circle here is what lets the restart in the audio test follow the normal
		// return path.
		circle.pause().stop();
		publish = Robolectric.buildActivity(PublishFeedActivity.class, next).setup();
	}

	@After
	public void stop() {
		Backend.stop();
	}

	/** Taps cell i of the first group (0 photo, 1 audio, 2 video), then the sheet's first choice. */
	private void tapCell(int i) {
		ListView groups = (ListView) publish.get().findViewById(R.id.publish_feed_lv);
		GridView cells = (GridView) groups.getChildAt(0).findViewById(R.id.publish_feed_observergridview);
		// The cell's view, position and id are all passed as i.
		cells.performItemClick(cells.getChildAt(i), i, i);
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_alert_tv_xiangce).performClick();
	}

	private void tapPublish() {
		((ViewGroup) publish.get().findViewById(R.id.actionbar_right_fl)).getChildAt(0).performClick();
	}

	@Test
	public void textWithARecordedAudioIsUploadedPostedAndListed() throws Exception {
		ListView groups = (ListView) publish.get().findViewById(R.id.publish_feed_lv);
		((EditText) groups.getChildAt(0).findViewById(R.id.et_PublishItemFeedContent)).setText("今天开庭");
		tapCell(1);
		Dialog recorder = ShadowDialog.getLatestDialog();
		TextView button = (TextView) recorder.findViewById(R.id.recorde_dialog_start);
		// The same recorder button is clicked twice. Only after the second click is the recorded
		// file expected in the audio label.
		button.performClick();
		button.performClick();
		assertTrue(((TextView) publish.get().findViewById(R.id.publish_feed_audio_tv)).getText().toString().contains("lame.mp3"));

		tapPublish();
		SignedIn.await(() -> publish.get().isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// CircleApi.latest is the last posted feed. Its c field must equal the typed text, and au
		// must name an object the backend stored.
		JSONObject sent = CircleApi.latest();
		assertEquals("今天开庭", sent.getString("c"));
		assertNotNull(Backend.object(sent.getString("au")));

		// Destroying the publish screen and then restarting and resuming the circle lets the
		// circle reload. The reload is polled until one row shows.
		publish.pause().stop().destroy();
		circle.restart().resume();
		View list = Circle.shown(circle.get()).getView();
		SignedIn.await(() -> Circle.rows(list).size() == 1);
		assertEquals("今天开庭", Circle.contents(list).get(0));
	}

	@Test
	public void aRecordedVideoComesBackWithItsThumbnailAndIsPosted() throws Exception {
		tapCell(2);
		Intent recorder = shadowOf(publish.get()).getNextStartedActivity();
		MediaRecorderActivity recording = Robolectric.buildActivity(MediaRecorderActivity.class, recorder).setup().get();
		// The recorder's started intent is fed back to the publish screen as a new intent. After
		// that the video label must be visible.
		publish.newIntent(shadowOf(recording).getNextStartedActivity());
		assertEquals(View.VISIBLE, publish.get().findViewById(R.id.publish_feed_video_tv).getVisibility());

		tapPublish();
		SignedIn.await(() -> publish.get().isFinishing());
		JSONObject sent = CircleApi.latest();
		// Both vd and vs must name stored objects, so both uploads completed before the post.
		assertNotNull(Backend.object(sent.getString("vd")));
		assertNotNull(Backend.object(sent.getString("vs")));
	}

	@Test
	public void nothingToPublishIsRefused() {
		tapPublish();
		assertEquals("请输入要发布的内容", ShadowToast.getTextOfLatestToast());
		// A null latest proves the refused tap posted nothing.
		assertEquals(null, CircleApi.latest());
	}
}
