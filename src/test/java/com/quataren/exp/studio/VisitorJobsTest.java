/*
 * Exercises screens a visitor meets: scanning a QR card from the address book, another expert's
 * page with its delete and share actions, a plain user's info page, and the user agreement. Setup
 * signs in one user and creates a second expert account. Scanning runs end to end without a
 * camera: qr renders text into a black-and-white bitmap, ScannerCamera.show hands it to the
 * scanner, and scan opens the scanner from the address book's popup menu, takes its result intent
 * and feeds it back to the address book. The teardown resets the scanner's bitmap before stopping
 * the backend.
 */
package com.quataren.exp.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.activity.AddressBookActivity;
import com.quataren.exp.activity.LawyerActivity;
import com.quataren.exp.activity.MipcaActivityCapture;
import com.quataren.exp.activity.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.AccountApi;
import backend.Backend;
import backend.ContactsApi;
import backend.Data;
import backend.SignedIn;
import device.ScannerCamera;
import host.AppStart;

/** Studio jobs S23 (scan a QR card), S2 (another expert's page) and S24 (a plain user's info). */
@RunWith(RobolectricTestRunner.class)
public class VisitorJobsTest {

	private Data.User me;
	private Data.User other;

	@Before
	public void start() throws Exception {
		Backend.start();
		me = SignedIn.as("13800000021", "郑律师");
		other = AccountApi.addAccount("13800000022", "", "冯律师");
	}

	@After
	public void stop() {
		ScannerCamera.show(null);
		Backend.stop();
	}

	private static Bitmap qr(String text) throws Exception {
		// The matrix is 200 by 200 and BitMatrix.get takes x then y, so pixel i sits at column i %
		// 200 and row i / 200; for example i = 201 reads x 1, y 1.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] px = new int[200 * 200];
		for (int i = 0; i < px.length; i++) {
			px[i] = m.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
		}
		// createBitmap reads the array row by row, which matches the index order filled above.
		return Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888);
	}

	private static String scan(Activity from, String text) throws Exception {
		ScannerCamera.show(qr(text));
		// 通讯录's "+" menu, then 扫一扫
		from.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		// The popup is a private field, so reflection reads AddressBookActivity's mTitlePopup to
		// reach its menu items; item 1 is the scan entry.
		java.lang.reflect.Field menu = AddressBookActivity.class.getDeclaredField("mTitlePopup");
		menu.setAccessible(true);
		ViewGroup items = (ViewGroup) ((PopupWindow) menu.get(from)).getContentView();
		items.getChildAt(1).performClick();
		// The scanner is started for a result; its intent is taken from the shadow and used to
		// build the scanner activity directly.
		Intent open = shadowOf(from).getNextStartedActivityForResult().intent;
		Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, open).setup().get();
		// Idling the main looper lets queued main-thread work run so the scanner's result is set
		// before it is read.
		ShadowLooper.idleMainLooper();
		Intent result = shadowOf(scanner).getResultIntent();
		// The intent that started the scanner is passed back with the result so the address book
		// can match it to its request.
		shadowOf(from).receiveResult(open, Activity.RESULT_OK, result);
		AppStart.settle();
		// The scanned text travels in the result extra named result.
		return result.getStringExtra("result");
	}

	/**
	 * Same depth-first walk as collect in the team tests, but returning a new list from each call.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	@Test
	public void scannedCardAddsTheExpertAndOpensTheirPage() throws Exception {
		Activity book = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class));
		// The card is the scan URL with su set to the other expert's uri; the scan must make the
		// two friends and open LawyerActivity.
		scan(book, Config.getScanBarcodeUrl() + "&su=" + other.uri);

		assertTrue(ContactsApi.areFriends(me.uri, other.uri));
		Intent next = shadowOf(book.getApplication()).getNextStartedActivity();
		assertEquals(LawyerActivity.class.getName(), next.getComponent().getClassName());
		Activity page = AppStart.launch(next);
		// The page is checked by searching every text in its window for the expert's name.
		assertTrue(texts(page.getWindow().getDecorView()).contains("冯律师"));
	}

	@Test
	public void aFriendIsDeletedFromTheirPage() throws Exception {
		// a friend on the server and in the local friend list, as the address book keeps it
		ContactsApi.befriend(me.uri, other.uri);
		com.quataren.exp.utils.Utils.insertBuddyToDB(RuntimeEnvironment.getApplication(), other.uri, other.name, "");
		LawyerActivity page = (LawyerActivity) AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), LawyerActivity.class)
				.putExtra("id", other.uid));

		// The right title view opens the popup; on a friend's page its second item reads 删除好友.
		page.getRightView().performClick();
		java.lang.reflect.Field menu = LawyerActivity.class.getDeclaredField("mTitlePopup");
		menu.setAccessible(true);
		ViewGroup items = (ViewGroup) ((PopupWindow) menu.get(page)).getContentView();
		assertEquals("删除好友", ((TextView) items.getChildAt(1)).getText().toString());
		items.getChildAt(1).performClick();
		// Confirming the tip dialog deletes the friend, and the test waits until the page is
		// finishing.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
		SignedIn.await(page::isFinishing);

		assertTrue(page.isFinishing());
		assertTrue(!ContactsApi.areFriends(me.uri, other.uri));
	}

	@Test
	public void myOwnCardIsNotAdded() throws Exception {
		Activity book = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class));
		// Scanning one's own card is checked only by the toast it shows.
		scan(book, Config.getScanBarcodeUrl() + "&su=" + me.uri);
		assertEquals("这个二维码名片是自己哦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void plainUserInfoShowsTheirName() throws Exception {
		Data.User client = ContactsApi.addClient("13800000023", "陈先生");
		Activity info = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
				.putExtra("uid", client.uid));
		assertTrue(texts(info.getWindow().getDecorView()).contains("陈先生"));
	}

	@Test
	public void userAgreementOpensFromTheSettings() throws Exception {
		Activity settings = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), com.quataren.exp.activity.SettingActivity.class));
		settings.findViewById(R.id.setting_user_agreement).performClick();
		Activity declaration = AppStart.launch(shadowOf(settings.getApplication()).getNextStartedActivity());
		android.webkit.WebView text = declaration.findViewById(R.id.declarationTxt);
		// The agreement is shown with loadDataWithBaseURL, so its data is compared with the
		// agreement string resource, and the length check rules out both being empty.
		String shown = shadowOf(text).getLastLoadDataWithBaseURL().data;
		assertEquals(declaration.getString(R.string.agreement), shown);
		assertTrue(shown.length() > 0);
	}

	@Test
	public void aStudioCardIsSharedWithItsLink() throws Exception {
		// a stranger's page shares at once (a friend's opens a menu)
		Data.User stranger = AccountApi.addAccount("13800000024", "", "冯律师");
		LawyerActivity page = (LawyerActivity) AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), LawyerActivity.class)
				.putExtra("id", stranger.uid));
		page.getRightView().performClick();

		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT; the subject carries the expert's
		// name, and the text ends with Config.getShareUrl(2, uid).
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("冯律师的ECLA名片", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(Config.getShareUrl(2, String.valueOf(stranger.uid))));
	}
}
