/*
 * Checks under Robolectric that a new ChatGroup returns null for user "u1"'s groups on an
 * untouched application.
 */
package com.quataren.gstonechat.db;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {

    @Test
    public void aFreshInstallHasNoGroupsYet() {
        // An empty result fails this assertion; only null passes.
        assertNull(new ChatGroup().getMyGroups(RuntimeEnvironment.getApplication(), "u1"));
    }
}
