/*
 * Writes an 8 × 8 solid blue bitmap as a PNG into the given file and returns that same file, so
 * callers can chain getAbsolutePath.
 */
package com.quataren.exp.activity;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a small real PNG picture for the photo screens to show. */
final class PhotoFiles {

    static File png(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
