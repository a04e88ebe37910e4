// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the share
// controller (what the project's UMShare.getmController() returns). It only holds the config;
// no platform is reachable here, so nothing is ever shared through it.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }
}
