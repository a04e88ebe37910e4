/*
 * Turns timestamps into short Chinese relative-time labels, such as seconds, minutes, hours or
 * days ago, and falls back to month-day or full dates. It also formats times with fixed patterns.
 * Per-thread SimpleDateFormat instances are shared by the static methods, and string input is
 * first parsed as a month and day in the current year.
 */
package com.quataren.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 友好的时间显示
 * 
 * */
public class FriendDateFormat {

	// 线程隔离的,想要获得需要通过get方法
	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		// Parses toDate input and labels same-year dates more than 30 days old.
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM月dd日");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> dateFormater3 = new ThreadLocal<SimpleDateFormat>() {
		// Full year-month-day formatter, used for same-day comparisons and for labels of dates in
		// other years.
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy年MM月dd日");
		}
	};

	/**
	 * 判断给定时间是否为今日
	 * 
	 * @param milliseconds
	 * @return boolean
	 */
	public static boolean isToday(long milliseconds) {
		boolean b = false;
		Date time = new Date(milliseconds);
		Date today = new Date();
		if (time != null) {
			// Both instants are formatted in the default time zone, so "today" means the same
			// local calendar date, not within the last 24 hours.
			String nowDate = dateFormater3.get().format(today);
			String timeDate = dateFormater3.get().format(time);
			if (nowDate.equals(timeDate)) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * 将字符串转位日期类型
	 * 
	 * @param sdate
	 * @return 解析失败时返回 null
	 */
	public static Date toDate(String sdate) {
		try {
			// The pattern has no year, so the parsed date is placed in the current year.
			Date date = dateFormater2.get().parse(sdate);
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			cal.setTime(date);
			cal.set(Calendar.YEAR, year);
			return cal.getTime();
		} catch (ParseException e) {
			return null;
		}
	}


	/**
	 * 以友好的方式显示时间
	 * 
	 * @param sdate
	 * @return 友好的时间显示
	 */
	public static String friendlyTime(String sdate) {
		// Unparseable input makes toDate return null, which friendlyTime labels "Unknown".
		Date time = toDate(sdate);

		return friendlyTime(time);
	}

	/**
	 * 以友好的方式显示时间
	 * 
	 * @param milliseconds
	 * @return 友好的时间显示
	 */
	public static String friendlyTime(long milliseconds) {
		Date time = new Date(milliseconds);

		return friendlyTime(time);
	}

	public static String friendlyTime(Date date) {
		if (date == null) {
			return "Unknown";
		}
		String ftime = "";
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		LogUtil.i("frienddateformate", "year:" + year);
		Calendar calNow = Calendar.getInstance();
		calNow.setTime(new Date());
		Calendar calDate = Calendar.getInstance();
		calDate.setTime(date);
		boolean beSameYear = calNow.get(Calendar.YEAR) == calDate.get(Calendar.YEAR);

		// 判断是否是同一天
		String curDate = dateFormater3.get().format(cal.getTime());
		String paramDate = dateFormater3.get().format(date);
		// On the same local date the label comes from elapsed time. For example, 90 seconds gives
		// hour 0 and m 1, so "1分钟前", and 3 hours gives "3小时前". A moment ahead of now on the same
		// day clamps to "1秒前".
		if (curDate.equals(paramDate)) {
			int hour = (int) ((cal.getTimeInMillis() - date.getTime()) / 3600000);
			if (hour == 0) {
				int m = (int) Math.max((cal.getTimeInMillis() - date.getTime()) / 60000, 0);
				if (m == 0) {
					ftime = Math.max((cal.getTimeInMillis() - date.getTime()) / 1000, 1) + "秒前";
				} else {
					ftime = Math.max((cal.getTimeInMillis() - date.getTime()) / 60000, 1) + "分钟前";
				}
			} else {
				ftime = hour + "小时前";
			}
			return ftime;
		}

		// Other dates use day numbers from dividing epoch milliseconds by 86400000, which count
		// UTC days, so days can be 0 or 1 across a local midnight. Within 1 to 30 days, a gap
		// under 24 hours still shows hours, e.g. 20 hours ago gives "20小时前".
		long lt = date.getTime() / 86400000;
		long ct = cal.getTimeInMillis() / 86400000;
		int days = (int) (ct - lt);
		if (days == 0) {
			int hour = (int) ((cal.getTimeInMillis() - date.getTime()) / 3600000);
			if (hour == 0) {
				ftime = Math.max((cal.getTimeInMillis() - date.getTime()) / 60000, 1) + "分钟前";
			} else {
				ftime = hour + "小时前";
			}
		} else if (days >= 1 && days <= 30) {
			int hour = (int) ((cal.getTimeInMillis() - date.getTime()) / 3600000);
			if (hour < 24) {
				ftime = hour + "小时前";
			} else {
				ftime = days + "天前";
			}
		} else if (days > 30) {

			// Dates more than 30 days back show month and day within the current year, and the
			// full date otherwise.
			if (beSameYear) {
				// 默认
				ftime = dateFormater2.get().format(date);
			} else {
				ftime = dateFormater3.get().format(date);
			}

		}
		// A negative day count, for a date a day or more ahead, matches no branch and returns the
		// empty label.
		return ftime;
	}

	/**
	 * 格式化时间，formatType 为 1 时只保留日期
	 */
	public static String formatTime(long time, int formatType) {
		SimpleDateFormat format;
		// Any formatType other than 1 selects the date-and-time pattern. format accepts the long
		// because DateFormat.format treats a Number as epoch milliseconds.
		switch (formatType) {
		case 1:
			// yyyy-MM-dd
			format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			break;
		default:
			// 默认：yyyy-MM-dd HH:mm:ss
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			break;
		}
		return format.format(time);
	}

	/**
	 * 格式化时间
	 */
	public static String formatTime(long time) {
		// Defaults to the date-only pattern.
		return formatTime(time, 1);
	}

}
