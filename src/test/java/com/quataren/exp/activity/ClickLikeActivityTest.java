/*
 * Signs a user in through AppContext and opens ClickLikeActivity with a head path and an expert
 * name. It then checks the URL the WebView loads and the toast shown when sharing cannot go ahead.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.exp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C13: the likes I received, as a web page, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class ClickLikeActivityTest {

	/**
	 * Sign-in must come before the activity is built, because the page address uses the signed-in
	 * user's uri. headPath is left empty in both tests.
	 */
	private ClickLikeActivity open(String expName) {
		AppUser user = new AppUser();
		user.setUid(1031);
		user.setUri("e1031");
		user.setName("李律师");
		AppContext.signin(RuntimeEnvironment.getApplication(), user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClickLikeActivity.class)
				.putExtra("headPath", "").putExtra("expName", expName);
		return Robolectric.buildActivity(ClickLikeActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheSignedInUsersLikesPage() {
		ClickLikeActivity activity = open("李律师");
		WebView page = (WebView) activity.findViewById(R.id.company_studio__webview);
		// Read from the WebView shadow's last loaded URL. The uri set at sign-in appears as the
		// ownUri parameter, along with status=0.
		assertEquals("http://pages.example/common/appPages/prayandcomments.html?ownUri=e1031&status=0",
				shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void sharingNeedsTheExpertsName() {
		// An empty expert name makes the share button on the action bar's right side fail with a
		// toast instead of sharing.
		ClickLikeActivity activity = open("");
		activity.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		assertEquals("抱歉，分享失败", ShadowToast.getTextOfLatestToast());
	}
}
