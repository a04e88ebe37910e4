/*
 * Formats a price with no decimals when it is whole and at most two otherwise, e.g. 12.0f gives
 * "12" and 3.5f gives "3.5".
 */
package com.quataren.common.utils;

import android.content.Context;

import java.text.DecimalFormat;

public final class CurrencyUtils {

	public static String formatCurrency(Context context, float price) {
		String result ;
		int priceInt = (int) price;
		if (priceInt == price) {
			result = String.valueOf(priceInt);
		} else {
			DecimalFormat priceFormat = new DecimalFormat("#.##");
			result = priceFormat.format(price);
		}
		return result;
	}
}
