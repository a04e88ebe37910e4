// Stand-in for the Alibaba Cloud video chat SDK (com.alivc.videochat), which no registry serves:
// the participant side, a plain player stand-in that keeps its context and plays nothing.
package com.alivc.videochat;

import android.content.Context;

public class AlivcVideoChatParter implements IVideoChatParter {

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public String getSDKVersion() {
        return AlivcVideoChatHost.VERSION;
    }
}
