/*
 * Formats epoch milliseconds into fixed date and time patterns and measures gaps between dates in
 * days or months. Every method builds its own SimpleDateFormat, which is not thread-safe, so no
 * instance is shared between calls. All formatting and parsing use the default locale and time
 * zone. TimeSub shifts a date by whole days through addDate or subDate.
 */
package com.quataren.exp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

	public static String formatEnDate(long timeInMillis) {
		String formatType = "yyyy-MM-dd";
		SimpleDateFormat format = new SimpleDateFormat(formatType);
		Date date = new Date(timeInMillis);

		return format.format(date);
	}

	public static String formatChDate(long timeInMillis) {
		String formatType = "yyyy年MM月dd日";
		SimpleDateFormat format = new SimpleDateFormat(formatType);
		Date date = new Date(timeInMillis);

		return format.format(date);
	}

	public static String formatDateAndTime(long timeInMillis) {
		String formatType = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(formatType);
		Date date = new Date(timeInMillis);

		return format.format(date);
	}

	public static String formatTime(long timeInMillis) {
		String formatType = "HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(formatType);
		Date date = new Date(timeInMillis);

		return format.format(date);
	}

	/**
	 * The value is formatted as an instant, so a duration such as 125000 ms reads 02:05 only in
	 * zones whose offset is whole hours.
	 */
	public static String formatTimeMin(long timeInMillis) {
		String formatType = "mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(formatType);
		Date date = new Date(timeInMillis);

		return format.format(date);
	}

	public static String formatTimeMin2() {
		long timeInMillis = System.currentTimeMillis();

		String formatType = "MMdd";
		SimpleDateFormat format = new SimpleDateFormat(formatType);
		Date date = new Date(timeInMillis);

		return format.format(date);
	}

	private static String formatDate(long timeInMillis) {
		String formatType = "yyyyMMdd";
		SimpleDateFormat format = new SimpleDateFormat(formatType);
		Date date = new Date(timeInMillis);

		return format.format(date);
	}

	/**
	 * Both instants are cut to local midnight by formatting and reparsing as yyyyMMdd, so 23:59 on
	 * one day to 00:01 on the next gives 1. The division is integer division done before widening,
	 * so the result is always whole, and it is negative when toDate is earlier.
	 */
	public static double CalculateDayforTwoDate(long fromDate, long toDate) {
		String firstDate = formatDate(fromDate);
		String lastDate = formatDate(toDate);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date1 = null;
		try {
			date1 = sdf.parse(firstDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date2 = null;
		try {
			date2 = sdf.parse(lastDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 3600 * 24);

		return dayCount;
	}

	/**
	 * Returns whole months plus leftover days from date1 to date2 as "N月D天", with a leading "-"
	 * when date2 is earlier. Take the 15th of a month to the 10th two months later: month is 2,
	 * and adding 2 months to date1 passes date2. So month drops to 1, and the days are counted
	 * from the 15th one month on.
	 */
	public static String CalculateMonthforTwoDate(String date1, String date2) throws ParseException {
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		c1.setTime(sdf.parse(date1));
		c2.setTime(sdf.parse(date2));
		int month = c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
		int year = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);

		// Mirror of the forward case with the dates swapped: months are added to date2 and backed
		// off by one when they pass date1.
		if (year * 12 + month < 0) {
			month = Math.abs(year * 12 + month);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sdf.parse(date2));
			calendar.add(Calendar.MONTH, Math.abs(month));
			if (calendar.after(c1)) {
				calendar.setTime(c2.getTime());
				calendar.add(Calendar.MONTH, --month);
			}
			int resultday = (int) ((c1.getTimeInMillis() - calendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));

			result = "-" + month + "月" + Math.abs(resultday) + "天";
		} else {
			month = year * 12 + month;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sdf.parse(date1));
			calendar.add(Calendar.MONTH, month);
			if (month > 0 && calendar.after(c2)) {
				calendar.setTime(c1.getTime());
				calendar.add(Calendar.MONTH, --month);
			}
			int resultday = (int) ((c2.getTimeInMillis() - calendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));

			result = month + "月" + resultday + "天";
		}

		return result;
	}

	/**
	 * Absolute difference of year*12+month, ignoring days; two dates in the same month count as 1,
	 * not 0.
	 */
	public static int getMonthSpace(String date1, String date2) throws ParseException {
		int result = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		c1.setTime(sdf.parse(date1));
		c2.setTime(sdf.parse(date2));
		result = (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12 + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
		if (result == 0)
			return 1;
		else
			return Math.abs(result);
	}

	public static Long transferStringDateToLong(String formatDate, String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
		Date dt = sdf.parse(date);
		return dt.getTime();
	}

	/**
	 * Tag "1" adds the days, and any other Tag, null included, subtracts them; the result is
	 * formatted as yyyy-MM-dd.
	 */
	public static String TimeSub(java.util.Date date, int day, String Tag) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
			String newdata = "";
			if("1".equals(Tag)){
				newdata=dateFormat.format(addDate(date, day));
			}else{
				newdata=dateFormat.format(subDate(date, day));
			}
			
			return newdata;
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		return null;
	}

	/**
	 * Moves by fixed 24-hour days in milliseconds, not by calendar days.
	 */
	public static Date addDate(Date date, long day) throws ParseException {
		long time = date.getTime();
		time += ((long) day * 24 * 60 * 60 * 1000);
		return new Date(time);
	}

	public static Date subDate(Date date, long day) throws ParseException {
		long time = date.getTime();
		time -= ((long) day * 24 * 60 * 60 * 1000);
		return new Date(time);
	}
}
