package backend;

import android.content.Context;
import android.os.Looper;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.GStoneAuthProvider;
import com.quataren.common.net.HttpManager;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the studio tests: an account on the stand-in, signed in on the app. */
public final class StudioSignIn {
    private StudioSignIn() {
    }

    /** Creates an expert account and signs the app in as that expert; returns its uid. */
    public static int expert(Context context, String phone, String name) {
        Data.User u = Data.newUser(phone);
        u.name = name;
        u.type = 1;
        u.token = Data.randomToken();
        Data.members(Data.MAIN_STUDIO).add(u.uri);
        AppUser user = new AppUser(context);
        user.setUid(u.uid);
        user.setToken(u.token);
        user.setUri(u.uri);
        user.setName(name);
        user.setPn(phone);
        user.setUserType(1);
        AppContext.signin(context, user);
        HttpManager.getInstance().setAuthorization(new GStoneAuthProvider(u.uid, u.token));
        return u.uid;
    }

    /** Another expert's account (not signed in); returns its uid. */
    public static int other(String phone, String name, String company) {
        Data.User u = Data.newUser(phone);
        u.name = name;
        u.company = company;
        return u.uid;
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
