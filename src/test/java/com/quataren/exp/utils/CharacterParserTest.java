/*
 * Checks that Chinese text becomes lowercase pinyin with digits kept as they are, and that a
 * contact's sort letter is an uppercase initial, or '#' for a name starting with a digit.
 */
package com.quataren.exp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharacterParserTest {

	@Test
	public void chineseNamesAreSpelledInPinyin() {
		assertEquals("zhangsan", CharacterParser.getInstance().converterToPinYin("张三"));
		assertEquals("liming2", CharacterParser.getInstance().converterToPinYin("黎明2"));
	}

	@Test
	public void contactsAreGroupedUnderTheirFirstLetter() {
		assertEquals("W", Utils.getSortLetter("王律师"));
		assertEquals("A", Utils.getSortLetter("alice"));
		assertEquals("#", Utils.getSortLetter("110"));
	}
}
