/*
 * Keeps one shared Toast in a static field; each call cancels the previous one before showing the
 * new text.
 */
package com.quataren.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast at once. A new toast replaces the one still on screen, so quick repeated
 * messages do not queue up.
 */
public class ToastUtils {

	private static Toast toast;

	public static void makeText(Context context, CharSequence text) {
		makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static void makeText(Context context, int resId, int duration) {
		// The resource text is resolved from the given context before taking the shared path
		// below.
		makeText(context, context.getText(resId), duration);
	}

	public static void makeText(Context context, CharSequence text, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		// Uses the application context so the static toast does not keep an Activity alive,
		// falling back to the given context when there is none.
		Context app = context.getApplicationContext();
		toast = Toast.makeText(app != null ? app : context, text, duration);
		toast.show();
	}
}
