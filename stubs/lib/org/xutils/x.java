// Stand-in for xUtils3's entry point org.xutils.x (the library is not served by any registry).
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;

public final class x {
    private static final ViewInjector VIEW = new ViewInjector();
    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static class Ext {
        /** Nothing to set up: the stand-in keeps no state that needs the application. */
        public static void init(Application app) {
        }
    }
}
