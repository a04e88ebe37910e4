/*
 * Converts message text to a Spannable; null becomes an empty Spannable, so callers can pass it
 * straight to a TextView.
 */
package com.quataren.gstonechat.util;

import android.content.Context;
import android.text.Spannable;

public class SmileUtils {

	/**
	 * The message text as a Spannable for a TextView. The app defines no emoticon codes, so the
	 * text is shown as it is.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
	}
}
