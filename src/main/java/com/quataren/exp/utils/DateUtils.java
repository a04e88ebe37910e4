/*
 * Turns epoch milliseconds into display strings. They come out either as Chinese relative labels
 * measured against the current clock or through the named format patterns. getTimeStr and
 * getTimeStrInYear choose a pattern by age and hand it to Milliseconds2Date, while each
 * TimeStamp2Date variant fixes one pattern. Formatting uses the default locale and time zone.
 */
package com.quataren.exp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public final static String dateFormater = "yyyy-MM-dd";

	public final static String dateFormateryymmdd = "yyyy.MM.dd";
	public final static String datetimeFormater = "yyyy.MM.dd HH:mm";

	public final static String dateFormater_ch_YYMMDD_HHMM = "yyyy/MM/dd HH:mm";
	public final static String dateFormater_ch_YYYYMMDD = "yyyy年 MM月dd日";
	public final static String dateFormater_ch_MMDDYYY = "MM月dd日yyyy年";
	public final static String dateFormater_ch_MMDD = "MM月dd日";
	public final static String dateFormater_ch_MMDD_HHMM = "MM/dd HH:mm";

	public static String getTimeStr(Long timeMillis) {
		String str = "";

		String mmstate = "刚刚";
		String minstate = "分钟前";
		String hstate = "小时前";
		String dstate = "天前";
		long curTime = System.currentTimeMillis();
		long timecha = curTime - timeMillis;
		// Age in whole seconds; a future timestamp gives a negative age and so falls in the first
		// band.
		int result = (int) (timecha / 1000);
		
		// Bands: under 60 s gives "刚刚", under an hour gives minutes, under a day hours, and under
		// 90 days days. Under 360 days gives month and day, and anything older adds the year. E.g.
		// 7500 s gives 7500/3600 = 2, so "2小时前".
		if (result < 60) {
			
			str = mmstate;
		} else {
			if (result < 60 * 60) {
				int minu = result / 60;
				str = minu + minstate;
			} else {
				if (result < 60 * 60 * 24) {
					int hour = result / 3600;
					str = hour + hstate;
				} else {
					if (result < 60 * 60 * 24 * 30 * 3) {
						int day = result / (60 * 60 * 24);
						str = day + dstate;
					} else {
						if(result < 60 * 60 * 24 * 30 * 12){
							str=Milliseconds2Date(timeMillis, dateFormater_ch_MMDD);
						}else{
							str=Milliseconds2Date(timeMillis, dateFormater_ch_MMDDYYY);
						}
						}
				}
				
			}
		}

		return str;
	}
	public static String getTimeStrInYear(Long timeMillis) {
		String str = "";
		long curTime = System.currentTimeMillis();
		long timecha = curTime - timeMillis;
		int result = (int) (timecha / 1000);
		
		// Uses the same 360-day cutoff as getTimeStr: younger times drop the year.
		if (result < 60 * 60 * 24 * 30 * 12) {
			str = Milliseconds2Date(timeMillis, "MM月dd日");
		} else {
			str = Milliseconds2Date(timeMillis, dateFormater_ch_YYYYMMDD);
		}
		return str;
	}

	public static String Milliseconds2Date(long milliseconds, String Format) {
		String strTime;
		SimpleDateFormat dateFormat = new SimpleDateFormat(Format);
		Date d = new Date(milliseconds);
		strTime = dateFormat.format(d);
		return strTime;
	}

	public static String TimeStamp2Date(long milliseconds) {
		String strTime;
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormater_ch_YYYYMMDD);
		Date d = new Date(milliseconds);
		strTime = dateFormat.format(d);
		return strTime;
	}

	public static String TimeStamp2Date02(long milliseconds) {
		String strTime;
		SimpleDateFormat dateFormat = new SimpleDateFormat(datetimeFormater);
		Date d = new Date(milliseconds);
		strTime = dateFormat.format(d);
		return strTime;
	}

	public static String TimeStamp2Date03(long milliseconds) {
		String strTime;
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormater_ch_MMDD_HHMM);
		Date d = new Date(milliseconds);
		strTime = dateFormat.format(d);
		return strTime;
	}

	public static String TimeStamp2Date04(long milliseconds) {
		String strTime;
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormater_ch_YYMMDD_HHMM);
		Date d = new Date(milliseconds);
		strTime = dateFormat.format(d);
		return strTime;
	}

	/**
	 * Current time shifted by minute minutes; a negative value moves into the past.
	 */
	public static String getTimeByMinute(int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, minute);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(calendar.getTime());
	}

	/**
	 * Returns the absolute distance from 1970/01/01 08:00:00 local time, so earlier inputs also
	 * come out positive. In a UTC+8 zone that reference is epoch 0, making the result the plain
	 * epoch milliseconds for later dates. A parse failure returns 0.
	 */
	public static long getTimestamp(String dateData) {
		long intervalMilli = 0;
		Date now = null;
		Date date = null;
		try {
			now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateData);
			date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("1970/01/01 08:00:00");
			intervalMilli = now.getTime() - date.getTime() > 0 ? now.getTime() - date.getTime() : date.getTime() - now
					.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return intervalMilli;
	}

}
