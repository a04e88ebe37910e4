/*
 * IjkVideoView calls onStart when playback really starts and onPause only when a playing player is
 * paused.
 */
package com.quataren.exp.interfaces;

/**
 * Told when the video view's playback starts or pauses (IjkVideoView.setMediaController).
 */
public interface IMedieaControllerInterface {
    void onStart();

    void onPause();
}
