// Stand-in for the Alibaba Cloud video chat SDK (com.alivc.videochat), which no registry serves:
// the host side, a plain device stand-in that touches no camera and sends nothing. It keeps what
// it is asked to publish and which co-host streams it plays; publishing succeeds at once and is
// reported to the info listener (code -505 with the push URL) on the main thread.
package com.alivc.videochat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlivcVideoChatHost implements IVideoChatHost {

    static final String VERSION = "0.0.0-standin";
    /** Info code: the stream is connected. */
    public static final int INFO_CONNECTED = -505;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private SurfaceView previewSurface;
    private String publishUrl;
    private final Map<String, SurfaceView> chats = new LinkedHashMap<String, SurfaceView>();
    private boolean frontCamera = true;
    private boolean beauty;
    private boolean paused;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /** Shows the camera preview on the surface (nothing is drawn here). */
    public void prepareToPublish(SurfaceView surface) {
        previewSurface = surface;
    }

    public void startToPublish(final String url) {
        publishUrl = url;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null && url.equals(publishUrl)) {
                    onInfoListener.onInfo(AlivcVideoChatHost.this, INFO_CONNECTED, url);
                }
            }
        });
    }

    /** Plays each co-host stream (play URL) on its surface. */
    public void launchChats(Map<String, SurfaceView> playUrlToSurface) {
        chats.putAll(playUrlToSurface);
    }

    /** Stops playing the given co-host streams, all of them for null; 0 = done. */
    public int abortChat(List<String> playUrls) {
        if (playUrls == null) {
            chats.clear();
        } else {
            chats.keySet().removeAll(playUrls);
        }
        return 0;
    }

    public void stopPublishing() {
        publishUrl = null;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        chats.clear();
        publishUrl = null;
        previewSurface = null;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setBeautyOn(boolean on) {
        beauty = on;
    }
}
