/*
 * saveUrlAsync writes on a new thread at each call; saveUrl is synchronized, so two writes do not
 * interleave their read and rewrite of the same list.
 */
package com.quataren.exp.ijkplayer.content;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the media URLs played most recently (newest first, without repeats) in the app's
 * preferences.
 */
public class RecentMediaStorage {
    private static final String PREFS = "recent_media";
    private static final String KEY = "urls";
    private static final int MAX = 20;

    private final Context context;

    public RecentMediaStorage(Context context) {
        // The application context is kept, so a stored instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void saveUrlAsync(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveUrl(url);
            }
        }).start();
    }

    private synchronized void saveUrl(String url) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        StringBuilder sb = new StringBuilder(url);
        int n = 1;
        // Builds the new list with the url first, then the stored entries in order, skipping
        // blanks and the url itself, up to MAX in all. For example, stored "b\na" plus a new "a"
        // gives "a\nb". An empty store splits into one empty entry, which the length check skips.
        for (String old : sp.getString(KEY, "").split("\n")) {
            if (old.length() > 0 && !old.equals(url) && n < MAX) {
                sb.append('\n').append(old);
                n++;
            }
        }
        // The list is stored joined by newlines; apply writes it in the background.
        sp.edit().putString(KEY, sb.toString()).apply();
    }
}
