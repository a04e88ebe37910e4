// Stand-in for the KSY streamer SDK (com.ksyun.media.streamer), which no registry serves: its
// native library loader. There is no native streamer library here, so loading does nothing.
package com.ksyun.media.streamer.util;

public class LibraryLoader {

    private LibraryLoader() {
    }

    /**
     * The SDK's loader loads its native libraries here. This stub does nothing.
     */
    public static void load() {
    }
}
