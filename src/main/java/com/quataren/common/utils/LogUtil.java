/*
 * Wraps android.util.Log so that a call prints only while level is at least the method's
 * threshold, from E at 1 to V at 5. A level of 0 silences every method.
 */
package com.quataren.common.utils;

import android.util.Log;

public class LogUtil {
	/**
	 * Starts at 0, so nothing logs until setDebug(true) is called.
	 */
	private static int level = 0;

	private static final int N = 6;

	private static final int V = 5;

	private static final int D = 4;

	private static final int I = 3;

	private static final int W = 2;

	private static final int E = 1;

	public static void v(String tag, String msg) {
		if (level >= V) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
        if (level >= D) {
            Log.d(tag, msg);
        }
	}

	public static void i(String tag, String msg) {
		if (level >= I) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (level >= W) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (level >= E) {
			Log.e(tag, msg);
		}
	}

	/** Turns every level on (true) or all output off (false). */
	public static void setDebug(boolean debug) {
		level = debug ? V : 0;
	}

	/**
	 * Uses the fixed tag "LogUtil".
	 */
	public static void e(String msg) {
		e("LogUtil", msg);
	}
}
