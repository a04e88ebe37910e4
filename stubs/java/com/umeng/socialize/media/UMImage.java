// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: an image
// attached to a share (what the project's UMShare.makeUmImage returns), kept by its address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
