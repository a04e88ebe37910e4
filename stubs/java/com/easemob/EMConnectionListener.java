// Stand-in for the Easemob chat SDK, written for this project: listener told by the in-memory chat
// service when the connection is lost (EMChatManager.notifyDisconnected(int), e.g. -1014 = the
// account signed in on another device).
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
