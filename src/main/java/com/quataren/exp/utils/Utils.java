package com.quataren.exp.utils;

import android.content.Context;
import android.util.TypedValue;

public class Utils {

	/** The A-Z letter a contact is listed under ("#" for anything else). */
	public static String getSortLetter(String name) {
		String pinyin = name == null ? "" : CharacterParser.getInstance().converterToPinYin(name);
		String letter = pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
		return letter.matches("[A-Z]") ? letter : "#";
	}

	/** A size given in dp as pixels (the wheel's row height). */
	public static float pixelToDp(Context context, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
