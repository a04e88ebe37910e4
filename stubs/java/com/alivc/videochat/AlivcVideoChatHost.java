// Stand-in for the Alibaba Cloud video chat SDK (com.alivc.videochat), which no registry serves:
// the host side, a plain device stand-in that keeps its context and touches no camera.
package com.alivc.videochat;

import android.content.Context;

public class AlivcVideoChatHost implements IVideoChatHost {

    static final String VERSION = "0.0.0-standin";

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }
}
