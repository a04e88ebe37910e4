/*
 * Small device helpers built on Android system services and display metrics: network state, a
 * foreground check, screen size, dp conversion and hiding the soft keyboard. Every service lookup
 * copes with a null manager by answering false or "", or by doing nothing. The one-argument
 * network check is reused by the toast overload here, by NetworkManager and by SysUtils.
 */
package com.quataren.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quataren.exp.utils.LvshiViewUtils;

import java.util.List;

public class AndroidUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline means no active network, or one that is not connected yet; a missing
		// ConnectivityManager also counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** As isNetworkAvailable(Context); when offline and toast is true the user is told so. */
	public static boolean isNetworkAvailable(Context context, boolean toast) {
		boolean available = isNetworkAvailable(context);
		if (!available && toast) {
			ToastUtils.makeText(context, "网络连接失败，请检查您的网络");
		}
		return available;
	}

	/** "WIFI", "MOBILE" and so on for the active network, or "" when offline. */
	public static String getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		return info.getTypeName();
	}

	/** MIUI only runs on Xiaomi phones (BadgeUtil tells them apart the same way). */
	public static boolean getSystemIsMiUi() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** True when this app's process is the one the user sees. */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String pkg = context.getPackageName();
		// Only a process whose name equals the package name counts, so a separately named process
		// of this app does not make it foreground; a null process list answers false.
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& pkg.equals(process.processName)) {
				return true;
			}
		}
		return false;
	}

	public static float getScreenDensity(Context context) {
		// All three screen getters read the same DisplayMetrics of the context's resources.
		return metrics(context).density;
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static int dip2px(Context context, float dp) {
		// Delegates to LvshiViewUtils.dip2px; obtainDipValue below does the same with its int
		// widened to float.
		return LvshiViewUtils.dip2px(context, dp);
	}

	public static int obtainDipValue(Context context, int dp) {
		return LvshiViewUtils.dip2px(context, dp);
	}

	public static void setInputmethodHide(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view (getCurrentFocus() may return null) there is no window token to
		// hide, so nothing happens.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void setHideSoftKeyboard(Activity activity) {
		setInputmethodHide(activity, activity.getCurrentFocus());
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
