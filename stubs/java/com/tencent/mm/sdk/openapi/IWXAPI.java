// Stand-in for the old WeChat share SDK (com.tencent.mm.sdk), which no registry serves: the API
// object the app registers and sends share requests through. WeChat is never installed here.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Returns whether the request was handed to WeChat. */
    boolean sendReq(SendMessageToWX.Req req);
}
