// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: its log
// helper, writing to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
