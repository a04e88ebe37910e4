/*
 * The same network check as AndroidUtil.isNetworkAvailable(Context), under another name.
 */
package com.quataren.common.utils;

import android.content.Context;

public class NetworkManager {

	public static boolean isNetworkOpen(Context context) {
		return AndroidUtil.isNetworkAvailable(context);
	}
}
