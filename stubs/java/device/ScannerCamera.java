// Stand-in for the device camera, which the host has not. What the lens sees is a picture put
// before it (the start or a test calls show); takePicture hands it over, or null while nothing is
// in front of the lens. The QR scanner (MipcaActivityCapture) decodes what it hands over.
package device;

import android.graphics.Bitmap;

public final class ScannerCamera {
    private static Bitmap picture;

    private ScannerCamera() {
    }

    /** Puts a picture before the lens (null takes it away). */
    public static synchronized void show(Bitmap bitmap) {
        picture = bitmap;
    }

    public static synchronized Bitmap takePicture() {
        return picture;
    }
}
