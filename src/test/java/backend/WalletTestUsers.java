/* Test helper for the wallet tests: accounts that pay each other, the app signed in as one of them. */
package backend;

import android.content.Context;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.exp.utils.Utility;

public final class WalletTestUsers {
    private WalletTestUsers() {
    }

    /** A registered user who has logged in once (the server holds a token). */
    public static Data.User register(String phone, String name) {
        Data.User u = AccountApi.addAccount(phone, Utility.encripher("secret1"), name);
        u.token = Data.randomToken();
        return u;
    }

    /** The app is signed in as u. */
    public static void signIn(Context context, Data.User u) {
        AppUser user = new AppUser();
        user.setUid(u.uid);
        user.setToken(u.token);
        user.setUri(u.uri);
        user.setPn(u.phone);
        user.setName(u.name);
        user.setPayPwd(u.payPwd);
        AppContext.signin(context, user);
    }

    /** u has the pay password (as created with an SMS code). */
    public static void setPayPassword(Data.User u, String password) {
        WalletApi.PAY_PWD.put(u.uid, Utility.encripher(password));
        u.payPwd = 1;
    }
}
