/*
 * Fills a verification code field from incoming texts. Each change under the observed Uri triggers
 * a read of the newest inbox body, the first standalone run of 4 to 6 digits is taken from it, and
 * that run is set into the field on the UI thread.
 */
package com.quataren.common.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered on content://sms/ while a screen waits for a verification code: when a text message
 * arrives, the code in the newest inbox message (4 to 6 digits) is typed into the code field.
 */
public class SmsContentObserver extends ContentObserver {

	/**
	 * The lookarounds stop a longer number from matching in part: "code 483920" gives 483920,
	 * while "12345678" gives nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private final Activity activity;
	private final EditText codeEdit;

	public SmsContentObserver(Activity activity, Handler handler, EditText codeEdit) {
		super(handler);
		this.activity = activity;
		this.codeEdit = codeEdit;
	}

	@Override
	public void onChange(boolean selfChange) {
		String body = null;
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[]{"body"}, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				body = cursor.getString(0);
			}
		} catch (SecurityException e) {
			// no permission to read messages: the user types the code
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (body == null) {
			return;
		}
		Matcher m = CODE.matcher(body);
		if (m.find()) {
			final String code = m.group();
			// onChange runs on the Handler's thread, which need not be the UI thread, so the view
			// is changed through runOnUiThread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codeEdit.setText(code);
					// Puts the cursor after the code, so the user can keep typing.
					codeEdit.setSelection(code.length());
				}
			});
		}
	}
}
