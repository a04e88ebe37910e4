/*
 * Checks that a user with no name is shown by phone number, with every digit masked except the
 * first three and the last one.
 */
package com.quataren.common.context;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUserNameTest {

	@Test
	public void userWithoutNameIsShownByMaskedPhone() {
		AppUser user = new AppUser();
		user.setPn("13812345678");
		assertEquals("138*******8", user.getName());
	}
}
