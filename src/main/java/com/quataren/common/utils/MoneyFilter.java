package com.quataren.common.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

/**
 * 只能输入两位小数的输入框过滤器
 */
public class MoneyFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		Spanned sp = new SpannedString(source);

		if (dest.length() != 0) {
			// Builds the text that results from the edit, replacing dest between dstart and dend
			// with the source.
			StringBuilder sb = new StringBuilder(dest.toString()).replace(dstart, dend, source.subSequence(start, end).toString());
			sp = new SpannedString(sb.toString());
		}

		// Allows at most 10 digits in total, and at most 2 decimals. Forms such as ".5" and "123."
		// are accepted while typing.
		String reg = "\\d{1,10}|\\d{1,7}\\.\\d{0,2}|\\d{1,8}\\.\\d|\\d{1,9}\\.|\\.\\d{0,2}";
		if (!(TextUtils.isEmpty(sp.toString()) || sp.toString().matches(reg))) {
			// An empty result rejects the input and leaves the text unchanged.
			return sp.subSequence(0, 0);
		}

		return source.toString();
	}


}
