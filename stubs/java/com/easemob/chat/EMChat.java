// Stand-in for the Easemob chat SDK, written for this project: keeps the application Context the
// in-memory chat service sends its broadcasts through.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    private Context appContext;
    private boolean debugMode;

    private EMChat() {
    }

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    synchronized Context getAppContext() {
        return appContext;
    }
}
