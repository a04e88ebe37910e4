/*
 * Creates an account in the test backend's data and signs the app in as it, with the same uid,
 * token, uri and phone on both sides.
 */
package backend;

import android.os.Looper;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: an account on the backend stand-in that the app is signed in as. */
public final class SignedIn {
    private SignedIn() {
    }

    public static Data.User as(String phone, String name) {
        Data.User u = Data.newUser(phone);
        u.token = Data.randomToken();
        u.name = name;
        u.type = 1;
        AppUser app = new AppUser();
        app.setUid(u.uid);
        app.setToken(u.token);
        app.setUri(u.uri);
        app.setPn(phone);
        app.setName(name);
        app.setUserType(1);
        AppContext.signin(RuntimeEnvironment.getApplication(), app);
        return u;
    }

    /** Runs the main looper while the stand-in answers, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s; on timeout it returns without failing, leaving the
        // caller's assertion to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs tasks posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
