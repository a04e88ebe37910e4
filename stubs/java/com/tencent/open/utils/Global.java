// Stand-in for com.tencent.open.utils.Global of the Tencent open (QQ) SDK, which no registry
// serves: only the package-name lookup the app calls.
package com.tencent.open.utils;

public class Global {

    private static final String DEFAULT_PACKAGE = "com.quataren.exp";

    private Global() {
    }

    /** The running application's package name, or the app's own when no application runs. */
    public static String getPackageName() {
        try {
            Object name = Class.forName("android.app.ActivityThread")
                    .getMethod("currentPackageName").invoke(null);
            if (name instanceof String) {
                return (String) name;
            }
        } catch (Throwable ignored) {
            // no framework here
        }
        return DEFAULT_PACKAGE;
    }
}
