/* Test helper for the wallet tests: accounts on the backend stand-in, signed in on the app as WelcomeActivity leaves them. */
package backend;

import android.content.Context;
import android.os.Looper;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.GStoneAuthProvider;
import com.quataren.common.net.HttpManager;
import com.quataren.exp.utils.Utility;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public final class WalletTestUsers {
    private WalletTestUsers() {
    }

    /** A registered user (what Reg.do and Login.do leave on the server). */
    public static Data.User register(String phone, String name) {
        Data.User u = Data.newUser(phone);
        u.pwd = Utility.encripher("secret1");
        u.name = name;
        u.token = Data.randomToken();
        return u;
    }

    /** The app is signed in as u (its user record and request signing). */
    public static void signIn(Context context, Data.User u) {
        AppUser user = new AppUser();
        user.setUid(u.uid);
        user.setToken(u.token);
        user.setUri(u.uri);
        user.setPn(u.phone);
        user.setName(u.name);
        user.setPayPwd(u.payPwd);
        AppContext.signin(context, user);
        HttpManager.setAuthorization(new GStoneAuthProvider(u.uid, u.token));
    }

    /** u has the pay password (as created with an SMS code). */
    public static void setPayPassword(Data.User u, String password) {
        WalletApi.PAY_PWD.put(u.uid, Utility.encripher(password));
        u.payPwd = 1;
    }

    /** Runs the main looper until the condition holds (answers of the stand-in arrive on it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
