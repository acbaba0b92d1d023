package com.pushwoosh.internal.network;

import android.content.Context;

/**
 * Stand-in for the push SDK's network module (not served): holds the one RequestManager.
 * Nothing hands the stand-in a Context (MainActivity calls Pushwoosh.getInstance() without one),
 * so the running application is taken from android.app.ActivityThread.currentApplication(), a
 * hidden API present on devices and in Robolectric, called by reflection.
 */
public class NetworkModule {

    private static final RequestManager REQUEST_MANAGER = new RequestManager();

    public static RequestManager getRequestManager() {
        return REQUEST_MANAGER;
    }

    static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
