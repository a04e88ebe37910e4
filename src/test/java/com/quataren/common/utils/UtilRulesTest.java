/*
 * Pins down three helper rules: money products as two-decimal strings, which characters names and
 * file names may hold, and a month string that comes back unchanged through a timestamp.
 */
package com.quataren.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilRulesTest {

	@Test
	public void withdrawFeeIsRateTimesAmountInFen() {
		assertEquals("0.60", Arith.mulString(0.006, 100));
		// 0.005 × 1 = 0.005 must round up to 0.01, not down to 0.00.
		assertEquals("0.01", Arith.mulString(0.005, 1));
		assertEquals("0.30", Arith.mulString(0.1, 3));
	}

	@Test
	public void namesAndFileNamesAllowOnlyTheToldCharacters() {
		assertTrue(Util.checkRegisterInput("合同(第一版).doc"));
		assertTrue(Util.checkRegisterInput("Wang & Li, 律所"));
		// The same parentheses are refused when the text starts with them.
		assertFalse(Util.checkRegisterInput("(草稿)合同"));
		assertFalse(Util.checkRegisterInput("a/b.doc"));
	}

	@Test
	public void monthChosenOnTheAwardScreenComesBackAsWritten() {
		String ts = Util.date2TimeStamp("2019年03月", "yyyy年MM月");
		assertEquals("2019年03月", Util.ts2Date2(ts));
		// Text that does not match the pattern gives an empty string, not a timestamp.
		assertEquals("", Util.date2TimeStamp("三月", "yyyy年MM月"));
	}
}
