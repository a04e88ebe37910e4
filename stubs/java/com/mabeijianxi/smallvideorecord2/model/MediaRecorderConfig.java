// Stand-in for the small-video recorder library (com.mabeijianxi.smallvideorecord2), which no
// registry serves: the recording settings, built with its Buidler as the app calls it.
package com.mabeijianxi.smallvideorecord2.model;

import java.io.Serializable;

public class MediaRecorderConfig implements Serializable {

    private boolean fullScreen;
    private int smallVideoWidth;
    private int smallVideoHeight;
    private int recordTimeMax;
    private int recordTimeMin;
    private int maxFrameRate;
    private int videoBitrate;
    private int captureThumbnailsTime;

    private MediaRecorderConfig() {
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public int getSmallVideoWidth() {
        return smallVideoWidth;
    }

    public int getSmallVideoHeight() {
        return smallVideoHeight;
    }

    /** Longest recording in milliseconds. */
    public int getRecordTimeMax() {
        return recordTimeMax;
    }

    /** Shortest recording in milliseconds. */
    public int getRecordTimeMin() {
        return recordTimeMin;
    }

    public int getMaxFrameRate() {
        return maxFrameRate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getCaptureThumbnailsTime() {
        return captureThumbnailsTime;
    }

    /** The builder, spelt as the library spells it. */
    public static class Buidler {
        private final MediaRecorderConfig config = new MediaRecorderConfig();

        public Buidler fullScreen(boolean fullScreen) {
            config.fullScreen = fullScreen;
            return this;
        }

        public Buidler smallVideoWidth(int width) {
            config.smallVideoWidth = width;
            return this;
        }

        public Buidler smallVideoHeight(int height) {
            config.smallVideoHeight = height;
            return this;
        }

        public Buidler recordTimeMax(int millis) {
            config.recordTimeMax = millis;
            return this;
        }

        public Buidler recordTimeMin(int millis) {
            config.recordTimeMin = millis;
            return this;
        }

        public Buidler maxFrameRate(int frameRate) {
            config.maxFrameRate = frameRate;
            return this;
        }

        public Buidler videoBitrate(int bitrate) {
            config.videoBitrate = bitrate;
            return this;
        }

        public Buidler captureThumbnailsTime(int seconds) {
            config.captureThumbnailsTime = seconds;
            return this;
        }

        /**
         * Returns the builder's own config object, so builder calls made after build still change
         * the config already handed out; the library's build makes a new config from the builder.
         */
        public MediaRecorderConfig build() {
            return config;
        }
    }
}
