// Stand-in for xUtils3 (org.xutils), which no registry here serves: only the start-up call the
// application makes; it keeps the application for later use.
package org.xutils;

import android.app.Application;

public final class x {

    private static Application app;

    private x() {
    }

    public static Application app() {
        return app;
    }

    public static class Ext {
        private Ext() {
        }

        public static void init(Application application) {
            app = application;
        }
    }
}
