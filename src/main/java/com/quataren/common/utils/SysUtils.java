/*
 * Reads app and device state: the version code and name from this package's own PackageInfo,
 * airplane mode, connectivity, SIM readiness and the screen rectangle. The two version getters
 * share packageInfo(), which yields null instead of throwing, so they then answer 0 or "".
 */
package com.quataren.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class SysUtils {

	public static int getAppVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static boolean isAirplaneMode(Context context) {
		// The setting is 0 when off, and a missing value also reads as 0, which means off.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static boolean isNetworkConnected(Context context) {
		return AndroidUtil.isNetworkAvailable(context);
	}

	/** True when a usable SIM card is in the phone (calls can be made). */
	public static boolean getSIMStateCheck(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts, so no SIM, a PIN-locked SIM or no telephony service all
		// read false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** The screen as a rectangle from (0, 0) to (width, height) in pixels. */
	public static Rect getWindowRect(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
