/*
 * Works one character at a time through the shared CharacterParser and keeps the first character
 * of each conversion.
 */
package com.quataren.exp.data.linkman;

import com.quataren.exp.utils.CharacterParser;

/**
 * Initials of a Chinese text, for search by first letters.
 */
public class UnicodeGBK2Alpha {

	/** The first pinyin letter of each character, lower case; other characters stay ("张三a" -> "zsa"). */
	public static String getSimpleCharsOfString(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			String pinyin = CharacterParser.getInstance().converterToPinYin(text.substring(i, i + 1));
			// An empty conversion adds nothing, so substring(0, 1) never runs on an empty string.
			sb.append(pinyin.length() == 0 ? "" : pinyin.substring(0, 1));
		}
		return sb.toString();
	}
}
