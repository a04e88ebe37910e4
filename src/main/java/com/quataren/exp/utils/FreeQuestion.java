/*
 * Persists two switch strings in the FreeQuestion preferences file and reports whether each has
 * been stored. reset clears the file before saving. apply() updates memory at once and writes to
 * disk in the background.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FreeQuestion {

	private static final String FREEQUESTION = "FreeQuestion";
	private static final String QUESTIONSWITCH = "QuestionSwitch";
	private static final String REMINDSWITCH = "RemindSwitch";

	/**
	 * Passing null for a switch removes that key instead of storing a value.
	 */
	public static void save(Context context, String questionSwitch,String remindSwitch) {
		SharedPreferences preferences = context.getSharedPreferences(FREEQUESTION, Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(QUESTIONSWITCH, questionSwitch);
		editor.putString(REMINDSWITCH, remindSwitch);
		editor.apply();
	}
	
	/**
	 * Removes both keys, so checkQuestionSwitch and checkRemindSwitch return false afterwards.
	 */
	public static void clear(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(FREEQUESTION,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.apply();
	}
	
	public static void reset(Context context,String questionSwitch,String remindSwitch) {
		clear(context);
		save(context,questionSwitch,remindSwitch);
	}
	
	public static boolean checkQuestionSwitch(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FREEQUESTION,
				Context.MODE_APPEND);
		// True for any stored string, including "false" or an empty one; only a missing key gives
		// false.
		return preferences.getString(QUESTIONSWITCH, null) != null;
	}
	
	public static boolean checkRemindSwitch(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FREEQUESTION,
				Context.MODE_APPEND);
		return preferences.getString(REMINDSWITCH, null) != null;
	}
	
}
