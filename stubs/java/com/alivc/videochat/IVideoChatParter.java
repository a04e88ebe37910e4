// Stand-in for the Alibaba Cloud video chat SDK (com.alivc.videochat), which no registry serves:
// the participant (player) side of a video chat and its error and info listeners.
package com.alivc.videochat;

import android.content.Context;

public interface IVideoChatParter {

    void init(Context context);

    String getSDKVersion();

    interface OnErrorListener {
        /** what: error code (e.g. 400, -1003); extra: play URL of the stream concerned. */
        boolean onError(IVideoChatParter parter, int what, String extra);
    }

    interface OnInfoListener {
        /** what: info code (e.g. -505); extra: play URL of the stream concerned. */
        boolean onInfo(IVideoChatParter parter, int what, String extra);
    }
}
