/*
 * Each web-backed studio screen must load the address built from its intent extras. A screen is
 * opened with key and value pairs as string extras, then the URL last loaded into its WebView is
 * read from the shadow and compared with the full expected address. The organisation page also
 * shows or hides its edit link depending on whether the page's id matches the uid extra.
 */
package com.quataren.exp.studio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.quataren.exp.R;
import com.quataren.exp.activity.CompanyStudioActivity;
import com.quataren.exp.activity.EditCompanyStudioActivity;
import com.quataren.exp.activity.MakeCompanyStudioActivity;
import com.quataren.exp.activity.MakeMyStudioActivity;
import com.quataren.exp.activity.TeamManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Data;
import backend.SignedIn;
import host.AppStart;

/** S19 web studio pages. No code names an entry for them, so each is started with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class StudioWebPagesTest {

	private Data.User me;

	@Before
	public void start() throws Exception {
		Backend.start();
		me = SignedIn.as("13800000021", "孙律师");
	}

	@After
	public void stop() {
		Backend.stop();
	}

	/**
	 * extras alternate key and value. With an odd count, reading the last key's value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Activity open(Class<?> screen, String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return AppStart.launch(intent);
	}

	/**
	 * The view under id must be a WebView, or the cast fails; the result is the last URL handed to
	 * it.
	 */
	private static String loaded(Activity screen, int id) {
		return shadowOf((WebView) screen.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void theOwnerOfAnOrganisationSeesItsPageAndAnEditLink() throws Exception {
		// di and uid are set to the same number, which makes this the owner's view.
		String di = String.valueOf(me.uid);
		Activity page = open(CompanyStudioActivity.class, "companyName", "孙氏律所", "companyStudioHeadPath", "",
				"companyAddress", "北京", "companyPhoneNo", "010-1", "di", di, "ida", "1", "uid", di);
		// The page's id is placed in ownUri behind an "e".
		assertEquals("http://dist.example/usr/ThirdHomePage.do?ownUri=e" + di + "&ida=1",
				loaded(page, R.id.company_studio_like_click_webview));
		page.findViewById(R.id.to_edit_company_studio).performClick();
		Intent edit = shadowOf(page).getNextStartedActivity();
		assertEquals(EditCompanyStudioActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("孙氏律所", edit.getStringExtra("companyName"));

		// di differs from uid here, and the edit link is then GONE.
		Activity visitor = open(CompanyStudioActivity.class, "companyName", "孙氏律所", "di", "24931", "ida", "1", "uid", di);
		assertEquals(View.GONE, visitor.findViewById(R.id.to_edit_company_studio).getVisibility());
	}

	@Test
	public void teamManagementPageCarriesSessionOrganisationAndLogo() throws Exception {
		Activity page = open(TeamManageActivity.class, "companyName", "孙氏律所", "session", "s1", "companyHeadImg", "logo.png");
		// The organisation name is percent-encoded as UTF-8 in keyWord, ei is the signed-in uid,
		// and the logo extra goes in on.
		assertEquals("https://web.example/coop/wbms/view/teammanage.html?session=s1&keyWord=%E5%AD%99%E6%B0%8F%E5%BE%8B%E6%89%80&ei="
				+ me.uid + "&ida=1&from=app&on=logo.png", loaded(page, R.id.company_studio__webview));
	}

	@Test
	public void organisationRegistrationPageCarriesTheSession() throws Exception {
		Activity page = open(MakeCompanyStudioActivity.class, "session", "s2");
		assertEquals("https://pages.example/coop/wbms/view/ogregister.html?ida=1&session=s2", loaded(page, R.id.company_studio__webview));
	}

	@Test
	public void myStudioPageOpensTheGivenAddress() throws Exception {
		Activity page = open(MakeMyStudioActivity.class, "toDoWebUrl", "http://web.example/mystudio.html");
		assertEquals("http://web.example/mystudio.html", loaded(page, R.id.company_studio__webview));
	}
}
