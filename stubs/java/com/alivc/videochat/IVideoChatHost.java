// Stand-in for the Alibaba Cloud video chat SDK (com.alivc.videochat), which no registry serves:
// the host (publisher) side of a video chat and its error and info listeners.
package com.alivc.videochat;

import android.content.Context;

public interface IVideoChatHost {

    void init(Context context);

    String getSDKVersion();

    interface OnErrorListener {
        /** what: error code (e.g. 400, -1003); extra: play URL of the stream concerned. */
        boolean onError(IVideoChatHost host, int what, String extra);
    }

    interface OnInfoListener {
        /** what: info code (e.g. -505); extra: play URL of the stream concerned. */
        boolean onInfo(IVideoChatHost host, int what, String extra);
    }
}
