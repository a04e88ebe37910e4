package com.quataren.common.utils;

import android.text.TextUtils;

import com.quataren.common.data.CountryCallingCode;

import java.util.Comparator;

public class PinyinComparatorForCallingCode implements Comparator<CountryCallingCode> {

	@Override
	public int compare(CountryCallingCode lhs, CountryCallingCode rhs) {
		int comparResult;
		if (lhs != null && !TextUtils.isEmpty(lhs.getSortLetters())) {
			if (rhs != null && !TextUtils.isEmpty(rhs.getSortLetters())) {
				// "@" sorts first and "#" sorts last, before comparing the letters normally.
				if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
					comparResult = 0;
				} else if (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#")) {
					comparResult = -1;
				} else if (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@")) {
					comparResult = 1;
				} else {
					comparResult = lhs.getSortLetters().compareTo(rhs.getSortLetters());
				}
			} else {
				// A null or empty rhs sorts before a valid lhs. A null or empty lhs sorts before
				// a valid rhs, and two null or empty entries compare as equal.
				return 1;
			}
		} else {
			return (rhs != null && !TextUtils.isEmpty(rhs.getSortLetters())) ? -1 : 0;
		}
		return comparResult;
	}
}
