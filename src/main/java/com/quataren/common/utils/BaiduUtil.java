/*
 * Sends the user to a web search in whatever app handles https links.
 */
package com.quataren.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduUtil {

	/** Opens a Baidu web search for keyword in the browser. */
	public static void toBaiduWeb(Context context, String keyword) {
		// Uri.encode percent-encodes spaces, Chinese and "&", so the keyword stays a single query
		// value.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.baidu.com/s?wd=" + Uri.encode(keyword)));
		// Lets the call work from a non-Activity context too.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
