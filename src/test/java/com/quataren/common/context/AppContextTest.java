/*
 * Checks that a sign-in is stored, not only held in memory. init is called again to act as a
 * restart, reloading the signed-in user and later the signed-out state.
 */
package com.quataren.common.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void signedInUserSurvivesARestartUntilSignOut() {
        Context context = RuntimeEnvironment.getApplication();
        AppUser user = new AppUser();
        user.setUid(1001);
        user.setToken("k1");
        user.setUri("e1001");
        user.setPn("13800000001");
        AppContext.signin(context, user);
        AppContext.init(context, AppContext.ENV_TYPE_EXP);
        assertTrue(AppContext.isLogined());
        assertEquals(1001, AppContext.getCurrentUser().getUid());
        assertEquals("k1", AppContext.getCurrentUser().getToken());
        assertEquals("e1001", AppContext.getCurrentUser().getUri());

        // Sign-out forgets the session but keeps the phone number as the recent account, which is
        // read back from the context.
        AppContext.signout(context);
        AppContext.init(context, AppContext.ENV_TYPE_EXP);
        assertFalse(AppContext.isLogined());
        assertEquals("13800000001", AppContext.getRecentAccount(context));
    }
}
