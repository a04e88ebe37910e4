// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the share
// configuration. No sign-in handler is registered here, so every lookup finds none.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    /** The handler waiting for the result with this request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        // Always null here, unlike the Umeng SDK, which returns the handler registered for that
        // request code.
        return null;
    }
}
