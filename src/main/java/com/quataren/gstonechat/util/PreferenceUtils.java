/*
 * Wraps one private SharedPreferences file holding the message sound and vibrate switches; each is
 * read with a default and written with a single-key edit.
 */
package com.quataren.gstonechat.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The chat notice settings (sound, vibrate) kept on the phone; both are on until switched off. */
public class PreferenceUtils {

    private static final String PREFS = "gstone_chat_setting";
    private static final String KEY_SOUND = "setting_msg_sound";
    private static final String KEY_VIBRATE = "setting_msg_vibrate";

    private final SharedPreferences prefs;

    private PreferenceUtils(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on every call, but all of them open the same named file, so a change
     * made through one is seen by the others.
     */
    public static PreferenceUtils getInstance(Context context) {
        return new PreferenceUtils(context);
    }

    public boolean getSettingMsgSound() {
        return prefs.getBoolean(KEY_SOUND, true);
    }

    public void setSettingMsgSound(boolean on) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // following get already sees it.
        prefs.edit().putBoolean(KEY_SOUND, on).apply();
    }

    public boolean getSettingMsgVibrate() {
        return prefs.getBoolean(KEY_VIBRATE, true);
    }

    public void setSettingMsgVibrate(boolean on) {
        prefs.edit().putBoolean(KEY_VIBRATE, on).apply();
    }
}
