/*
 * Checks that SmsContentObserver, when told the SMS store changed, reads the received message and
 * writes its verification code into the given EditText through the main-looper Handler it was
 * given.
 */
package com.quataren.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.DeviceStore;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsContentObserverTest {

	@Test
	public void arrivingSmsFillsTheCodeField() {
		// The phone's message store, holding one received message.
		DeviceStore.at("sms").rows(Uri.parse("content://sms/inbox"), new String[]{"body"},
				new Object[]{"【青石】您的验证码是 482913，10分钟内有效，请勿泄露。客服 4008001234"});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText code = new EditText(activity);
		new SmsContentObserver(activity, new Handler(Looper.getMainLooper()), code).onChange(false);
		// Runs the work queued on the main looper before the field is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Of the digit runs in the message, only the six-digit 482913 may be taken: not the 10 and
		// not the service number.
		assertEquals("482913", code.getText().toString());
	}
}
