/*
 * Initialising only sets a flag, whereas Stetho starts DevTools servers.
 */
package com.facebook.stetho;

import android.content.Context;

/**
 * Stand-in for Stetho, the Chrome DevTools debug bridge (not served by the registry). There is no
 * DevTools host to attach to here, so initialising only records that the app asked for it.
 */
public final class Stetho {
    private static volatile boolean initialized;

    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
