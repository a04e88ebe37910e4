/*
 * A wrapper over one AlivcVideoChatHost for the publishing side, with a null check in every
 * method. initRecorder creates the SDK object with the caller's listeners. startPreView hands a
 * surface to prepareToPublish, and startPublishStream starts publishing to a URL. Besides the SDK
 * object, only the beauty flag is kept here.
 */
package com.quataren.exp.liveutils;

import android.content.Context;
import android.view.SurfaceView;

import com.alivc.videochat.AlivcVideoChatHost;
import com.alivc.videochat.IVideoChatHost;

import java.util.List;
import java.util.Map;

/**
 * The meeting host's side of the video chat SDK: camera preview, publishing to the push URL and
 * playing the co-hosts' streams. Every call before initRecorder (or after releaseRecorder) does
 * nothing.
 */
public class PublisherSDKHelper {

    private AlivcVideoChatHost mChatHost;
    /**
     * Mirrors the last value sent to setBeautyOn; it starts false, so the first switchBeauty turns
     * beauty on.
     */
    private boolean beautyOn;

    public void initRecorder(Context context, IVideoChatHost.OnErrorListener onErrorListener,
                             IVideoChatHost.OnInfoListener onInfoListener) {
        mChatHost = new AlivcVideoChatHost();
        mChatHost.init(context);
        mChatHost.setOnErrorListener(onErrorListener);
        mChatHost.setOnInfoListener(onInfoListener);
    }

    public void startPreView(SurfaceView surfaceView) {
        if (mChatHost != null) {
            mChatHost.prepareToPublish(surfaceView);
        }
    }

    public void startPublishStream(String url) {
        if (mChatHost != null) {
            mChatHost.startToPublish(url);
        }
    }

    /** Plays each co-host stream (play URL) on its surface. */
    public void launchChats(Map<String, SurfaceView> playUrlToSurface) {
        if (mChatHost != null) {
            mChatHost.launchChats(playUrlToSurface);
        }
    }

    /** Stops the given co-host streams, all of them for null; the SDK's result (0 = done). */
    public int abortChat(List<String> playUrls) {
        // -1 means no host exists; that value comes from this helper, not from the SDK.
        return mChatHost == null ? -1 : mChatHost.abortChat(playUrls);
    }

    public void stopPublish() {
        if (mChatHost != null) {
            mChatHost.stopPublishing();
        }
    }

    /**
     * After release every call does nothing, and abortChat returns -1 until initRecorder runs
     * again.
     */
    public void releaseRecorder() {
        if (mChatHost != null) {
            mChatHost.release();
            mChatHost = null;
        }
    }

    public void resume() {
        if (mChatHost != null) {
            mChatHost.resume();
        }
    }

    public void pause() {
        if (mChatHost != null) {
            mChatHost.pause();
        }
    }

    public void switchBeauty() {
        if (mChatHost != null) {
            // Toggled only while a host exists, so the flag never changes without a matching SDK
            // call.
            beautyOn = !beautyOn;
            mChatHost.setBeautyOn(beautyOn);
        }
    }

    public void switchCamera() {
        if (mChatHost != null) {
            mChatHost.switchCamera();
        }
    }
}
