// Stand-in for the Easemob chat SDK, written for this project: the callback the in-memory chat
// service (com.easemob.chat.EMChatManager) calls when a login, logout or send has finished.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
