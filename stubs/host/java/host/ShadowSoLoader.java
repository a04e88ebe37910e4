/*
 * Part of the host (Robolectric): the app's process has no native libraries here, so the native
 * library loader Fresco starts with (SoLoader.init) finds none and does nothing, as it would on a
 * device whose APK ships no .so files. Registered for every run in robolectric.properties.
 */
package host;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class ShadowSoLoader {

    /**
     * Ignores both arguments; the real SoLoader.init prepares native library lookup.
     */
    @Implementation
    protected static void init(Context context, int flags) {
    }
}
