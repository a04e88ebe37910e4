/*
 * Follows the app from its splash screen through sign-in. start() launches the welcome screen and
 * follows it to the screen it leads to. login() fills in the phone and password, clicks, waits for
 * either a new screen or a new toast, and follows again. setUp gives every test a signed-out app
 * and a backend holding one account, PHONE with password abc123. The tests check where sign-in
 * lands, that it survives AppContext.init as a restart, the captcha after failed attempts, backing
 * out of the splash, and being signed out after a chat disconnect.
 */
package com.quataren.exp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.context.AppContext;
import com.quataren.exp.R;
import com.quataren.exp.activity.LoginActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.activity.WelcomeActivity;
import com.quataren.exp.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.AccountApi;
import backend.Backend;
import backend.Data;
import backend.SignedIn;
import host.AppStart;

/** A1, A3, A4, F4, F7: the start, signing in and being signed out elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    static final String PHONE = "13800001111";

    @Before
    public void setUp() throws Exception {
        // a fresh process: no user in memory (the sandbox keeps statics between tests)
        AppContext.signout(RuntimeEnvironment.getApplication());
        EMChatManager.getInstance().logout();
        Backend.start();
        AccountApi.addAccount(PHONE, Utility.encripher("abc123"), "王律师");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    static Activity start() throws Exception {
        return AppStart.follow(AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)));
    }

    static Activity login(Activity screen, String phone, String pwd) throws Exception {
        ((EditText) screen.findViewById(R.id.login_phoneNum)).setText(phone);
        ((EditText) screen.findViewById(R.id.longin_pwd)).setText(pwd);
        // The toast count from before the click lets the wait tell a new toast from an old one, so
        // it ends on either outcome: a started screen or a fresh toast.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.login_button).performClick();
        SignedIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || ShadowToast.shownToastCount() > toasts);
        // Callers check the class of the returned screen to see where sign-in led.
        return AppStart.follow(screen);
    }

    @Test
    public void signInOpensTheMainScreenSignsInToChatAndSurvivesARestart() throws Exception {
        Activity screen = start();
        assertEquals(LoginActivity.class, screen.getClass());

        screen = login(screen, PHONE, "abc123");
        assertEquals(MainActivity.class, screen.getClass());
        Data.User user = Data.userByPhone(PHONE);
        assertEquals(user.uri, EMChatManager.getInstance().getCurrentUser());
        assertEquals(user.uid, AppContext.getCurrentUser().getUid());

        // Re-initialising AppContext stands for a restart; start() must then skip login and land
        // on the main screen, which shows the sign-in was kept.
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.ENV_TYPE_EXP);
        assertEquals(MainActivity.class, start().getClass());
    }

    @Test
    public void afterARestartAUserWithoutAPortraitIsNotShownOneNamedNull() throws Exception {
        Data.userByPhone(PHONE).avatar = null; // the sign-in answer then carries no "por"
        login(start(), PHONE, "abc123");
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.ENV_TYPE_EXP);
        Activity main = start();
        // Opens the 客户 tab, whose fragment holds the portrait view read below.
        main.findViewById(R.id.main_tab_client).performClick();
        AppStart.settle();

        // the 客户 tab's portrait: its controller names the image it asks for
        String portrait = String.valueOf(((SimpleDraweeView) main.findViewById(R.id.my_client_fragment_portrait_civ)).getController());
        // With no avatar, the requested address must be the bare base followed by the comma that
        // ends the uri field, with nothing such as "null" appended.
        assertTrue(portrait, portrait.contains("uri=http://transfer.example/,"));
    }

    @Test
    public void leavingTheSplashWithBackOpensNoScreenAfterwards() throws Exception {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Lets one second of the splash pass before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy(); // as the system does with a finished screen
        // Three more seconds of looper time let any delayed start come due; none may happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordsLeadToACaptchaThatMustBeRead() throws Exception {
        Activity screen = start();
        // Three wrong passwords in a row, each leaving the login screen showing.
        for (int i = 0; i < 3; i++) {
            screen = login(screen, PHONE, "wrong99");
            assertEquals(LoginActivity.class, screen.getClass());
        }
        // The right password is no longer enough: the captcha row appears and the screen stays.
        screen = login(screen, PHONE, "abc123");
        View captchaRow = screen.findViewById(R.id.imageCheck_ll);
        assertEquals(View.VISIBLE, captchaRow.getVisibility());
        assertEquals(LoginActivity.class, screen.getClass());

        List<String> log = Data.log();
        // The captcha is whatever follows the last ": " in the newest log line, because .* is
        // greedy; "captcha: K7P2" gives "K7P2".
        String lastCaptcha = log.get(log.size() - 1).replaceAll(".*: ", "");
        ((EditText) screen.findViewById(R.id.imageCode)).setText(lastCaptcha);
        screen = login(screen, PHONE, "abc123");
        assertEquals(MainActivity.class, screen.getClass());
    }

    @Test
    public void signingInElsewhereSignsOutHere() throws Exception {
        Activity main = login(start(), PHONE, "abc123");
        assertTrue(AppContext.isLogined());

        // Reports a chat disconnect with code -1014, and settle lets the app react to it before
        // the checks.
        EMChatManager.getInstance().notifyDisconnected(-1014);
        AppStart.settle();

        assertFalse(AppContext.isLogined());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Launching the started login intent shows the conflict toast checked next.
        Activity login = AppStart.launch(next);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_conflict),
                ShadowToast.getTextOfLatestToast());
        // The main screen must be closing or already destroyed.
        assertTrue(main.isFinishing() || main.isDestroyed());
    }
}
