/*
 * Text helpers for display: converting full-width characters to half-width and cutting text to a
 * fixed length.
 */
package com.quataren.common.utils;

public class StringUtil {

	/** Full-width letters, digits, signs and spaces to half-width (see BCCovert). */
	public static String ToDBC(String input) {
		return BCCovert.qj2bj(input);
	}

	/** At most six characters; a longer text is cut and ends in "...". */
	public static String subStringForSix(String s) {
		return subStringForNum(s, 6);
	}

	public static String subStringForNum(String s, int num) {
		// Null, and text of at most num characters, comes back unchanged; "abcdefgh" with num 6
		// gives "abcdef...".
		if (s == null || s.length() <= num) {
			return s;
		}
		return s.substring(0, num) + "...";
	}
}
