// Stand-in for the old WeChat share SDK (com.tencent.mm.sdk), which no registry serves: the
// "send a message to WeChat" request as the app fills it in.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req {
        /** Send to a chat session. */
        public static final int WXSceneSession = 0;
        /** Post to Moments (timeline). */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
