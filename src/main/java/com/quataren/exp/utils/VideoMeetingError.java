/*
 * One static lookup: a switch on the code picks the message, which is logged and returned for
 * display.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.util.Log;

/**
 * Names the error codes the video chat SDK reports to the meeting screens and logs them.
 */
public class VideoMeetingError {

    public static String getErrorMsg(Context context, int errorCode) {
        String msg;
        // Codes 400 and -1003 have fixed texts. Any other code gets the generic text with the code
        // in brackets, so 500 gives "视频出错(500)". The text is logged at error level under the tag
        // "VideoMeetingError".
        switch (errorCode) {
            case 400:
                msg = "视频连接请求失败";
                break;
            case -1003:
                msg = "视频连接超时";
                break;
            default:
                msg = "视频出错(" + errorCode + ")";
                break;
        }
        Log.e("VideoMeetingError", msg);
        return msg;
    }
}
