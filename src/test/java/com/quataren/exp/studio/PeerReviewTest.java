/*
 * Opens ReviewsPageActivity for a second account while signed in as the first one, then checks
 * what a submitted review leaves in the reviewed expert's list. The reviewed uri is built as "e"
 * plus the new account's uid. It goes into the intent with the display name, and the assertions
 * query reviewsOf with the same uri.
 */
package com.quataren.exp.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.quataren.exp.R;
import com.quataren.exp.activity.ReviewsPageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApi;
import backend.Backend;
import backend.StudioApi;
import backend.SignedIn;

/** Studio job S11: writing a peer review of another expert. */
@RunWith(RobolectricTestRunner.class)
public class PeerReviewTest {

	private Application app;
	private ReviewsPageActivity page;
	private String otherUri;

	@Before
	public void start() throws Exception {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		SignedIn.as("13800000005", "钱律师");
		otherUri = "e" + AccountApi.addAccount("13800000006", "", "孙律师").uid;
		// The intent's name extra belongs to the reviewed expert; the reviewer's name checked
		// later comes from the signed-in account instead.
		page = Robolectric.buildActivity(ReviewsPageActivity.class,
				new Intent(app, ReviewsPageActivity.class).putExtra("name", "孙律师").putExtra("uri", otherUri)).setup().get();
	}

	@After
	public void stop() {
		Backend.stop();
	}

	@Test
	public void reviewIsPostedUnderTheReviewersName() throws Exception {
		((EditText) page.findViewById(R.id.et_reviews_content)).setText("业务扎实 沟通顺畅");
		page.findViewById(R.id.bt_submit).performClick();
		// Submitting is asynchronous, so the test waits for the page to finish before reading
		// toast and reviews.
		SignedIn.await(page::isFinishing);

		assertTrue(page.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Only one review is posted, so index 0 is it; "c" holds the text and "nm" holds the
		// reviewer's name.
		JSONObject review = StudioApi.reviewsOf(otherUri).get(0);
		assertEquals("业务扎实 沟通顺畅", review.getString("c"));
		assertEquals("钱律师", review.getString("nm"));
	}

	@Test
	public void textStartingWithAPunctuationMarkIsRefused() throws Exception {
		((EditText) page.findViewById(R.id.et_reviews_content)).setText("!!好");
		page.findViewById(R.id.bt_submit).performClick();
		// The condition here never holds. The call is there so that any background submit has time
		// to run before the negative assertions are checked.
		SignedIn.await(() -> false);

		assertFalse(page.isFinishing());
		assertTrue(StudioApi.reviewsOf(otherUri).isEmpty());
	}
}
