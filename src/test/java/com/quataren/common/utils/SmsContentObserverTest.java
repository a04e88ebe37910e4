package com.quataren.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsContentObserverTest {

	/** The phone's message store, holding one received message. */
	public static class Inbox extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[]{"body"});
			c.addRow(new Object[]{"【青石】您的验证码是 482913，10分钟内有效，请勿泄露。客服 4008001234"});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void arrivingSmsFillsTheCodeField() {
		Robolectric.buildContentProvider(Inbox.class).create("sms");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText code = new EditText(activity);
		new SmsContentObserver(activity, new Handler(Looper.getMainLooper()), code).onChange(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("482913", code.getText().toString());
	}
}
