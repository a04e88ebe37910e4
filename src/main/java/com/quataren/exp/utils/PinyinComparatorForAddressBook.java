/*
 * Orders contacts by their sort letters, with "@" first and "#" last among the entries that have
 * letters. Entries that are null or have no letters come before all of them.
 */
package com.quataren.exp.utils;

import android.text.TextUtils;

import com.quataren.exp.data.ContactInfo;

import java.util.Comparator;

public class PinyinComparatorForAddressBook implements Comparator<ContactInfo> {


	@Override
	public int compare(ContactInfo o1, ContactInfo o2) {
		if (o1 != null && !TextUtils.isEmpty(o1.getSortLetters())) {
			if (o2 == null || TextUtils.isEmpty(o2.getSortLetters())) {
				return 1;
			}
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			} else if (o1.getSortLetters().equals("@")
					|| o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#")
					|| o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}else{
			// When both sides lack letters they compare equal, so swapping the arguments keeps
			// the sign consistent.
			if (o2 == null || TextUtils.isEmpty(o2.getSortLetters())) {
				return 0;
			}
			return -1;
		}
	}

}
