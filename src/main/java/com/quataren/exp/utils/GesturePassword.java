/*
 * Keeps a gesture password and an original password in the gesturePassword_info preferences file.
 * The original password is passed through Utility.encripher before storage, and getOrginalPassword
 * returns that stored form. The gesture password is saved and read back as given. checkIsSet looks
 * only at the gesture password.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GesturePassword {

	private static final String PREFERENCES_NAME = "gesturePassword_info";
	private static final String GESTURE_PASSWORD = "gesturePassword";
	private static final String ORGINAL_PASSWORD = "orginalPassword";

	public static void saveOrginalPassword(Context context, String orginalPassword) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		String pwd = Utility.encripher(orginalPassword);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(ORGINAL_PASSWORD, pwd);
		editor.apply();
	}

	/**
	 * Overwrites any earlier gesture password; a null pwd removes the key.
	 */
	public static void save(Context context, String pwd) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(GESTURE_PASSWORD, pwd);
		editor.apply();
	}

	/**
	 * Removes both entries, so reset also drops the stored original password.
	 */
	public static void clear(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.apply();
	}

	public static void reset(Context context, String pwd) {
		clear(context);
		save(context, pwd);
	}

	/**
	 * Null when no gesture password has been saved, or after clear.
	 */
	public static String getGesturePassword(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		return preferences.getString(GESTURE_PASSWORD, null);
	}

	public static String getOrginalPassword(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		return preferences.getString(ORGINAL_PASSWORD, null);
	}

	public static boolean checkIsSet(Context context){
		return getGesturePassword(context)!=null;
	}
}
