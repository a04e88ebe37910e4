/*
 * Formats a float amount for display: whole values show without decimals and others with at most
 * two, either wrapped in the fee_format string or bare.
 */
package com.quataren.gstonechat.util;

import android.content.Context;

import com.quataren.gstonechat.R;

import java.text.DecimalFormat;

/**
 * 通用的定义Util函数
 */
public final class CurrencyUtils {
    public static String formatCurrency(Context context, float currency) {
        String retCurrency = null;

        //如果是一个整型，直接显示，否则最多显示2位小数

        int iCurrency = (int) currency;
        // The cast drops the fraction, so equality means there is no fractional part: 12.0f gives
        // 12, while 3.456f fails the test and DecimalFormat gives "3.46".
        if (iCurrency == currency) {
            // fee_format gets an int here but a String in the other branch.
            retCurrency = context.getString(R.string.fee_format, iCurrency);
        } else {


            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            String result = decimalFormat.format(currency);

            retCurrency = context.getString(R.string.fee_format, result);
        }
        
        return retCurrency;
    }

    public static String formatCurrencyValue(Context context, float currency) {
        String retCurrency = null;

        //如果是一个整型，直接显示，否则最多显示2位小数

        int iCurrency = (int) currency;
        if (iCurrency == currency) {
            retCurrency = String.valueOf(iCurrency);
        } else {


            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            retCurrency = decimalFormat.format(currency);
        }

        return retCurrency;
    }
}
