/*
 * Pins down the password encodings and rules that two utility classes share, so that every code
 * path sends the server the same value. Utility.encripher and Util.encripher must agree for login
 * and pay passwords. Utility.getStrMD5 and TextUtil.toMD5String must agree for the chat password.
 * Both checkers accept only six to sixteen letters, digits or underscores.
 */
package com.quataren.exp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quataren.common.utils.TextUtil;
import com.quataren.common.utils.Util;

import org.junit.Test;

public class PasswordTest {

	@Test
	public void loginAndPayPasswordsAreSentInOneEncoding() {
		// MD5 of "123456"; the server checks the login against what Reg.do stored
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Utility.encripher("123456"));
		assertEquals(Utility.encripher("Pay_9999"), Util.encripher("Pay_9999"));
	}

	@Test
	public void chatPasswordIsTheSameOnEveryLoginPath() {
		// LoginActivity/HttpUtility use Utility.getStrMD5, the reconnect in GStoneApplication TextUtil.toMD5String
		String token = "3f2a-token";
		assertEquals(TextUtil.toMD5String(token), Utility.getStrMD5(token));
	}

	@Test
	public void passwordIsSixToSixteenLettersDigitsOrUnderscores() {
		assertTrue(Utility.checkPwd("abc_12"));
		assertTrue(Util.validatePassword("A234567890123456"));
		// Five characters is one short of the minimum, and the seventeen-character case after it
		// is one over.
		assertFalse(Utility.checkPwd("abc12"));
		assertFalse(Utility.checkPwd("A2345678901234567"));
		assertFalse(Util.validatePassword("abc 123"));
		// Six Chinese characters fail even though the length is allowed, because only letters,
		// digits and underscores pass.
		assertFalse(Utility.checkPwd("密码密码密码"));
	}
}
