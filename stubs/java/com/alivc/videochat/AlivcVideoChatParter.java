// Stand-in for the Alibaba Cloud video chat SDK (com.alivc.videochat), which no registry serves:
// the participant side, a plain player stand-in that plays and sends nothing. It keeps which
// stream it plays, what it pushes when co-hosting and which other co-host streams it plays;
// joining a chat succeeds at once and is reported to the info listener (code -505 with the push
// URL) on the main thread.
package com.alivc.videochat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlivcVideoChatParter implements IVideoChatParter {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private String playUrl;
    private String pushUrl;
    private final Map<String, SurfaceView> chats = new LinkedHashMap<String, SurfaceView>();
    private boolean paused;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public String getSDKVersion() {
        return AlivcVideoChatHost.VERSION;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /** Plays the host's (mixed) stream on the surface. */
    public void startToPlay(String url, SurfaceView surface) {
        playUrl = url;
    }

    /** Starts co-hosting: pushes to ownPushUrl and plays the host and the other co-hosts. */
    public void launchChat(final String ownPushUrl, SurfaceView ownSurface, String hostPlayUrl,
            Map<String, SurfaceView> others) {
        pushUrl = ownPushUrl;
        playUrl = hostPlayUrl;
        chats.clear();
        chats.putAll(others);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null && ownPushUrl != null && ownPushUrl.equals(pushUrl)) {
                    onInfoListener.onInfo(AlivcVideoChatParter.this, AlivcVideoChatHost.INFO_CONNECTED, ownPushUrl);
                }
            }
        });
    }

    public void addChats(Map<String, SurfaceView> playUrlToSurface) {
        chats.putAll(playUrlToSurface);
    }

    public void removeChats(List<String> playUrls) {
        chats.keySet().removeAll(playUrls);
    }

    /** Stops co-hosting: no more pushing, no other co-host streams. */
    public void abortChat() {
        pushUrl = null;
        chats.clear();
    }

    public void stopPlaying() {
        playUrl = null;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        abortChat();
        playUrl = null;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
