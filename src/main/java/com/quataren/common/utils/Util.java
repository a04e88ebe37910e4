/*
 * Shared helpers for the app's screens: input checks by regular expression, password encoding,
 * phone and package queries, date conversions, and mapping server codes for trades, balances, pay
 * ways and languages to Chinese labels. The methods keep no state. Several delegate to Utility,
 * TextUtil, FriendDateFormat or MoneyFilter, while the code tables and regexes here decide the
 * rest.
 */
package com.quataren.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.widget.EditText;

import com.quataren.exp.utils.Utility;

import org.json.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util {

	/** Working languages by code ("ll"): code n is item n-1 of the language list, 99 = 其他. */
	private static final String[] LANGUAGES = {"英语", "日语", "韩语", "法语", "德语", "俄语", "西班牙语", "阿拉伯语"};

	/** The login and the pay password travel in the same encoding (see Utility.encripher). */
	public static String encripher(String pwd) {
		return Utility.encripher(pwd);
	}

	/** 6 to 16 letters, digits or underscores (the rule the register screen tells the user). */
	public static boolean validatePassword(String pwd) {
		return Utility.checkPwd(pwd);
	}

	/** The code from the SMS or voice call: 4 to 6 digits. */
	public static boolean validateSMSVerifyCode(String code) {
		// matches requires the whole string to be digits: "1234" and "123456" pass, while "123",
		// "1234567" and null fail.
		return code != null && code.matches("\\d{4,6}");
	}

	public static boolean isBlank(String s) {
		// Text that is only whitespace counts as blank.
		return s == null || s.trim().length() == 0;
	}

	/** The phone's own number when the SIM tells it, else "". */
	public static String getLocalTelNum(Context context) {
		// getLine1Number needs phone permission; without it the SecurityException becomes "", and
		// a SIM that does not store the number also gives "".
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String num = tm == null ? null : tm.getLine1Number();
			if (num == null) {
				return "";
			}
			// "+8613812345678" -> "13812345678": the calling code is chosen apart
			return num.startsWith("+86") ? num.substring(3) : num;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getProtectedMobile(String mobile) {
		return TextUtil.maskPhoneNumber(mobile);
	}

	/** A mobile number (11 digits from 1) or a fixed line with area code (010-12345678). */
	public static boolean checkPhoTel(String phone) {
		// The hyphen is optional: "010-12345678" and "01012345678" pass, "0755 1234567" fails on
		// the space, and mobile numbers must be 11 digits starting with 1.
		return phone != null && (phone.matches("1\\d{10}") || phone.matches("0\\d{2,3}-?\\d{7,8}"));
	}

	/**
	 * Names, titles and file names: Chinese, letters, digits, parentheses, ".", ",", "&" and
	 * spaces, starting with Chinese, a letter or a digit.
	 */
	public static boolean checkRegisterInput(String s) {
		// The first character cannot be a bracket, punctuation or a space: "(abc)" fails and "abc
		// (1)" passes; full-width brackets are allowed after the first character.
		return s != null && s.matches("[\\u4e00-\\u9fa5A-Za-z0-9][\\u4e00-\\u9fa5A-Za-z0-9()（）.,& ]*");
	}

	/** Search words: Chinese, letters, digits and underscores only. */
	public static boolean checkSearchInput(String s) {
		// The + rejects an empty string, and spaces fail too.
		return s != null && s.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]+");
	}

	public static boolean checkApkExist(Context context, String packageName) {
		try {
			// NameNotFoundException is the only sign that the package is absent; flags 0 asks for
			// no extra data.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The time in ms (as text) of a date written in pattern, or "" when it does not parse. */
	public static String date2TimeStamp(String date, String pattern) {
		try {
			// Parses in the default locale and time zone; an unparseable date gives "", but an
			// invalid pattern still throws IllegalArgumentException.
			return String.valueOf(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime());
		} catch (ParseException e) {
			return "";
		}
	}

	/** ms time -> "yyyy-MM-dd". */
	public static String ts2Date(String ms) {
		// A non-numeric string throws NumberFormatException; ts2Date2 and getStandardDate parse
		// their input the same way.
		return ts2Date(Long.parseLong(ms));
	}

	public static String ts2Date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(ms));
	}

	/** ms time -> "yyyy年MM月" (the form date2TimeStamp reads back on the award/case screens). */
	public static String ts2Date2(String ms) {
		return new SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(new Date(Long.parseLong(ms)));
	}

	/** "3分钟前", "2天前" ... */
	public static String displayTime(long ms) {
		return FriendDateFormat.friendlyTime(ms);
	}

	/** ms time (as text) -> "yyyy-MM-dd". */
	public static String getStandardDate(String ms) {
		return FriendDateFormat.formatTime(Long.parseLong(ms), 1);
	}

	/** Status of a trade in the trade history. */
	public static String getTradeCodeDescription(int status) {
		// Codes 0 and 6 both mean success; 1, 3 and every unknown code show as still processing.
		switch (status) {
		case 0:
		case 6:
			return "交易成功";
		case 2:
			return "支付失败";
		case 4:
			return "余额不足";
		case 5:
			return "非法交易";
		default:
			return "处理中";
		}
	}

	/** Label of a trade type (the names of gstonechat.TradeType). */
	public static String getTradeStyle(int type) {
		// Any type not listed here, such as 0, 7 or 25, shows as 其他服务.
		switch (type) {
		case 1:
			return "送心意";
		case 2:
			return "图文咨询";
		case 3:
			return "电话咨询";
		case 4:
			return "付费转发";
		case 5:
			return "招标保证金";
		case 6:
			return "流程监管";
		case 26:
			return "服务费";
		case 88:
			return "企业圈充值";
		default:
			return "其他服务";
		}
	}

	public static String getLanguageString(int code) {
		// Code 3 gives LANGUAGES[2], which is 韩语; 0, 9, 99 or a negative code give 其他.
		if (code >= 1 && code <= LANGUAGES.length) {
			return LANGUAGES[code - 1];
		}
		return "其他";
	}

	/** Balance statement row type ("bt"). */
	public static String obtainBalanceType2Str(int balanceType) {
		// Unknown types, 0 included, show as 其他; the pay types below work the same way.
		switch (balanceType) {
		case 1:
			return "充值";
		case 2:
			return "提现";
		case 3:
			return "转账";
		case 4:
			return "消费";
		case 5:
			return "服务收入";
		default:
			return "其他";
		}
	}

	/** Pay way of a statement row ("pt"). */
	public static String obtainPayType2Str(int payType) {
		switch (payType) {
		case 1:
			return "支付宝";
		case 2:
			return "微信";
		default:
			return "其他";
		}
	}

	/** Money fields: at most two decimals (MoneyFilter), added to the field's own filters. */
	public static void setPricePoint(EditText editText) {
		// The new filter is appended, so an existing filter such as a maximum length stays; each
		// call adds one more MoneyFilter.
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new MoneyFilter();
		editText.setFilters(filters);
	}

	/** An array of numbers as a list; null gives an empty list. */
	public static List<Integer> toListForJson(JSONArray array) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; array != null && i < array.length(); i++) {
			// optInt gives 0 for an entry that is not a number, so the list always has
			// array.length() items.
			list.add(array.optInt(i));
		}
		return list;
	}
}
