/*
 * Checks that a picture-consult price typed on the expert's own page survives leaving the page.
 * The page is reached through the 客户 tab's portrait, the price is entered and confirmed with the
 * keyboard's done action, and a second trip to the page must show the same value. setUp starts a
 * backend and signs in an expert for each run, and tearDown stops it.
 */
package com.quataren.exp.consult;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quataren.exp.R;
import com.quataren.exp.activity.LawyerActivity;
import com.quataren.exp.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.SignedIn;

/** Q7: a consultation price set on my own page (LawyerActivity's service pager) is kept. */
@RunWith(RobolectricTestRunner.class)
public class ServicePriceTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		SignedIn.as("13800000096", "许律师");
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** WelcomeActivity, the main screen, 客户 tab, my portrait: my own page. */
	private Activity myPage() throws Exception {
		Activity main = host.AppStart.follow(host.AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)));
		main.findViewById(R.id.main_tab_client).performClick();
		// settle lets the tab's views appear before the portrait is looked up.
		host.AppStart.settle();
		main.findViewById(R.id.my_client_fragment_portrait_civ).performClick();
		Activity page = host.AppStart.follow(main);
		assertEquals(LawyerActivity.class, page.getClass());
		// The page's service pager fills in after loading, so the test waits for the
		// picture-consult icon.
		SignedIn.await(() -> page.findViewById(R.id.iv_pic_consult) != null);
		return page;
	}

	@Test
	public void aPriceEnteredForAnOpenedServiceIsShownNextTime() throws Exception {
		Activity page = myPage();
		// Tapping the icon opens the service and shows its price box.
		page.findViewById(R.id.iv_pic_consult).performClick();
		EditText price = (EditText) page.findViewById(R.id.et_photoPrice);
		price.setText("80");
		// The price is committed through the done editor action, and settle then runs the work it
		// posts.
		price.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.AppStart.settle();

		// A fresh page is opened by the same route, so the value shown comes from a new load and
		// not from the old view.
		Activity again = myPage();
		EditText shown = (EditText) again.findViewById(R.id.et_photoPrice);
		SignedIn.await(() -> shown.getVisibility() == View.VISIBLE);
		assertEquals("80", shown.getText().toString());
	}
}
