// Stand-in for the small-video recorder library (com.mabeijianxi.smallvideorecord2), which no
// registry serves: its log helper, writing to android.util.Log.
package com.mabeijianxi.smallvideorecord2;

public class Log {

    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
