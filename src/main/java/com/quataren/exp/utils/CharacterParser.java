/*
 * A singleton created eagerly that holds one pinyin output format. The constructor sets the format
 * to lower case without tones, and nothing changes it afterwards. converterToPinYin walks the text
 * one char at a time and asks pinyin4j about each one.
 */
package com.quataren.exp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Chinese text to pinyin (for A-Z grouping and search by pinyin). */
public class CharacterParser {

	private static final CharacterParser INSTANCE = new CharacterParser();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	/**
	 * Each Chinese character becomes its (first) pinyin without tone, lower case; every other
	 * character stays as it is. "张三abc" -> "zhangsanabc".
	 */
	public String converterToPinYin(String text) {
		// A null text throws NullPointerException at toCharArray; an empty text gives an empty
		// string.
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// not for LOWERCASE / WITHOUT_TONE
			}
			if (pinyin != null && pinyin.length > 0) {
				// A character with several readings gets pinyin4j's first one whatever the
				// context.
				sb.append(pinyin[0]);
			} else {
				// pinyin4j returns no reading for characters it does not know, so letters, digits
				// and punctuation are copied unchanged.
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
