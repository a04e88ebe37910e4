// Stand-in for the Easemob chat SDK, written for this project: group side of the in-memory chat
// service. Group lists and members live in the app's backend, so loading groups has nothing to do.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * The chat SDK's version reads the groups saved on the device into memory. This stub does
     * nothing here.
     */
    public void loadAllGroups() {
        // Nothing to load: the in-memory service keeps no group list of its own.
    }
}
