/*
 * A thin wrapper over one AlivcVideoChatParter whose methods check for null, so playback and
 * co-host calls can be made in any state. initPlayer creates the SDK object and wires in the
 * caller's listeners. releaseChatParter frees it and clears the field, after which initPlayer can
 * create a new one. The SDK object is the only state held, and every method passes its arguments
 * through unchanged.
 */
package com.quataren.exp.liveutils;

import android.content.Context;
import android.view.SurfaceView;

import com.alivc.videochat.AlivcVideoChatParter;
import com.alivc.videochat.IVideoChatParter;

import java.util.List;
import java.util.Map;

/**
 * A meeting participant's side of the video chat SDK: playing the meeting, and while co-hosting
 * pushing the own stream and playing the other co-hosts. Every call before initPlayer (or after
 * releaseChatParter) does nothing.
 */
public class PlayerSDKHelper {

    /**
     * Null before initPlayer and after release; the guard in every method depends on this.
     */
    private AlivcVideoChatParter mChatParter;

    /**
     * The listeners are attached before any play call from this helper can reach the SDK.
     */
    public void initPlayer(Context context, IVideoChatParter.OnErrorListener onErrorListener,
                           IVideoChatParter.OnInfoListener onInfoListener) {
        mChatParter = new AlivcVideoChatParter();
        mChatParter.init(context);
        mChatParter.setOnErrorListener(onErrorListener);
        mChatParter.setOnInfoListener(onInfoListener);
    }

    public void startToPlay(String url, SurfaceView surfaceView) {
        if (mChatParter != null) {
            mChatParter.startToPlay(url, surfaceView);
        }
    }

    /** Co-hosts: pushes to ownPushUrl, plays the host's hostPlayUrl and the others' streams. */
    public void startLaunchChat(String ownPushUrl, SurfaceView ownSurface, String hostPlayUrl,
                                Map<String, SurfaceView> others) {
        if (mChatParter != null) {
            mChatParter.launchChat(ownPushUrl, ownSurface, hostPlayUrl, others);
        }
    }

    /**
     * Adds co-host streams in the middle of a chat, keyed by play URL like the map given to
     * startLaunchChat.
     */
    public void addChats(Map<String, SurfaceView> playUrlToSurface) {
        if (mChatParter != null) {
            mChatParter.addChats(playUrlToSurface);
        }
    }

    /**
     * Removes streams by the same play URLs that were used as keys when they were added.
     */
    public void removeChats(List<String> playUrls) {
        if (mChatParter != null) {
            mChatParter.removeChats(playUrls);
        }
    }

    public void abortChat() {
        if (mChatParter != null) {
            mChatParter.abortChat();
        }
    }

    public void stopPlaying() {
        if (mChatParter != null) {
            mChatParter.stopPlaying();
        }
    }

    /**
     * Clearing the field turns every later call into a no-op until initPlayer runs again.
     */
    public void releaseChatParter() {
        if (mChatParter != null) {
            mChatParter.release();
            mChatParter = null;
        }
    }

    public void resume() {
        if (mChatParter != null) {
            mChatParter.resume();
        }
    }

    public void pause() {
        if (mChatParter != null) {
            mChatParter.pause();
        }
    }
}
