/*
 * A thin pass-through to the chat SDK's DateUtils, so message time stamps and their grouping match
 * the SDK's own screens.
 */
package com.quataren.common.utils;

import com.easemob.util.DateUtils;

import java.util.Date;

/** Time stamps of the chat messages, as the chat service's own lists show them. */
public class IMDateUtils {

	public static String getTimestampString(Date date) {
		return DateUtils.getTimestampString(date);
	}

	/** True when two messages are close enough in time to share one time stamp. */
	public static boolean isCloseEnough(long time1, long time2) {
		return DateUtils.isCloseEnough(time1, time2);
	}
}
