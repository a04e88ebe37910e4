/*
 * Stores one set of strings in the private preferences file imagefile under the key imageset and
 * reads it back. Saving replaces the whole set and commits synchronously, and reading returns null
 * when nothing has been saved.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class ImageUtil {

    private static final String IMAGEFILE = "imagefile";
    private static final String IMAGESET = "imageset";

    public static void saveImage(Context context, Set<String> set) {
        SharedPreferences sp = context.getSharedPreferences(IMAGEFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(IMAGESET, set);
        editor.commit();
    }

    public static Set<String> getimageSet(Context context) {
        Set<String> set;
        SharedPreferences sp = context.getSharedPreferences(IMAGEFILE, Context.MODE_PRIVATE);
        // The set returned by getStringSet should not be changed in place; copy it before editing
        // and saving it again.
        set = sp.getStringSet(IMAGESET, null);
        return set;

    }
}
