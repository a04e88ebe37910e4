package com.quataren.exp.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import backend.AccountApi;
import backend.Data;

/** Shared by the live-area tests: accounts on the backend stand-in and the app's clock. */
final class LiveTests {
    private LiveTests() {
    }

    /** An account on the backend stand-in that can sign requests with its token. */
    static Data.User account(String phone, String name) {
        Data.User u = AccountApi.addAccount(phone, "pwd", name);
        u.token = "k" + u.uid;
        return u;
    }

    /** Signs u in on the app, as a login would. */
    static void signIn(Data.User u) {
        AppUser user = new AppUser();
        user.setUid(u.uid);
        user.setToken(u.token);
        user.setUri(u.uri);
        user.setPn(u.phone);
        Context context = RuntimeEnvironment.getApplication();
        AppContext.signin(context, user);
        AppContext.init(context, AppContext.ENV_TYPE_EXP);
    }

    /** Lets the main looper run for ms of app time while the backend answers. */
    static void settle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
