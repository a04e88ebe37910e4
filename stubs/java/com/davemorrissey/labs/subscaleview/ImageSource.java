// Stand-in for the app's changed copy of subsampling-scale-image-view
// (com.davemorrissey.labs.subscaleview), which no registry serves: where an image comes from
// (a uri or path, a drawable resource, or a bitmap).
package com.davemorrissey.labs.subscaleview;

import android.graphics.Bitmap;

public final class ImageSource {

    final String uri;
    final int resource;
    final Bitmap bitmap;

    private ImageSource(String uri, int resource, Bitmap bitmap) {
        this.uri = uri;
        this.resource = resource;
        this.bitmap = bitmap;
    }

    /** A local path, a file://, content:// or android.resource:// uri, or an http(s) address. */
    public static ImageSource uri(String uri) {
        return new ImageSource(uri, 0, null);
    }

    public static ImageSource resource(int resId) {
        return new ImageSource(null, resId, null);
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(null, 0, bitmap);
    }
}
