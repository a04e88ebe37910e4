/*
 * Wraps a native file-recording muxer behind a Java object that holds one native handle, created
 * in the constructor. Each public method forwards that stored handle to a matching native method
 * for starting a recording to a file, setting audio-only or video-only output, adding tracks,
 * writing frames, stopping, aborting and releasing. Buffer sizes sent to the native side come from
 * each ByteBuffer's limit. Native code reports events back through a private callback, which
 * relays them to the registered listener.
 */
package com.ksyun.media.streamer.publisher;

import com.ksyun.media.streamer.util.LibraryLoader;

import java.nio.ByteBuffer;

public class FilePubWrapper {

    public static final int TRACK_TYPE_VIDEO = 1;
    public static final int TRACK_TYPE_AUDIO = 2;

    private static final String TAG = FilePubWrapper.class.getSimpleName();

    /**
     * Zero means there is no native instance. release resets it to zero, so any later release call
     * does nothing.
     */
    private long handle = 0;
    private EventListener eventListener;

    static {
        // Runs at class initialization, so the native library is loaded before the constructor
        // makes its first native call.
        LibraryLoader.load();
    }

    public interface EventListener {
        void onEvent(int i, long l);
    }

    public FilePubWrapper() {
        handle = _init();
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public int startRecording(String file) {
        return _startRecording(handle, file);
    }

    public void setAudioOnly(boolean audioOnly) {
        _set_audio_only(handle, audioOnly);
    }

    public void setVideoOnly(boolean videoOnly) {
        _set_video_only(handle, videoOnly);
    }

    public int addVideoTrack(int codec, int width, int height, float frameRate,
                              int bitRate, ByteBuffer extradata) {
        // The size passed is extradata.limit(), so extradata must be non-null and its limit must
        // mark the end of the codec data.
        return _add_video_track(handle, codec, width, height, frameRate,
                bitRate, extradata, extradata.limit());
    }

    public int addAudioTrack(int codec, int sampleRate, int numChannels,
                             int bitsPerSample, int bitRate, ByteBuffer extradata) {
        return _add_audio_track(handle, codec, sampleRate, numChannels,
                bitsPerSample, bitRate, extradata, extradata.limit());
    }

    public int writeFrame(int type, ByteBuffer frame, long pts, long dts, int flags) {
        // The type value is passed to the native side as the track index, and the frame length
        // sent is frame.limit().
        return _write_frame(handle, type, frame, frame.limit(), pts, dts, flags);
    }

    public void abort() {
        _abort(handle);
    }

    public int stop() {
        return _stop(handle);
    }

    /**
     * Synchronized together with the zero check, so concurrent or repeated calls free the native
     * instance only once.
     */
    public synchronized void release() {
        if (handle != 0) {
            _release(handle);
            handle = 0;
        }
    }

    // Called from native code.
    private void onEvent(int arg1, long arg2) {
        // Invoked from native code; events are dropped when no listener has been set.
        if (eventListener != null) {
            eventListener.onEvent(arg1, arg2);
        }
    }

    private native long _init();
    private native int _startRecording(long handle, String url);
    private native void _set_audio_only(long handle, boolean write_audio_only);
    private native void _set_video_only(long handle, boolean write_video_only);
    private native int _add_video_track(long handle, int codec, int width, int height,
                                        float frameRate, int bitRate, ByteBuffer extradata, int extradata_size);
    private native int _add_audio_track(long handle, int codec, int sampleRate, int numChannels,
                                        int bitsPerSample, int bitRate, ByteBuffer extradata, int extradata_size);
    private native int _write_frame(long handle, int trackIndex, ByteBuffer frame,
                                    int frameSize, long pts, long dts, int flags);
    private native void _abort(long handle);
    private native int _stop(long handle);
    private native void _release(long handle);
}
