/*
 * A single static call turns an info code into text, logs it at info level under the caller's tag
 * and returns it. -505 gets a fixed text; any other code, such as 12, gives "视频消息(12)".
 */
package com.quataren.exp.utils;

import android.util.Log;

/**
 * Names the info codes the video chat SDK reports to the meeting screens and logs them under tag.
 */
public class VideoMeetingInfor {

    public static String getVideoMeetingInfo(String tag, int infoCode) {
        String msg = infoCode == -505 ? "视频已连接" : "视频消息(" + infoCode + ")";
        Log.i(tag, msg);
        return msg;
    }
}
