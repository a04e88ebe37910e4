// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: a
// single-sign-on handler that takes the result of a platform's sign-in screen. No platform is
// installed here, so it has nothing to do with the result.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
