/*
 * Holds the single VlcPlayerSdk in a static field. init builds it from the application context and
 * throws if called twice. get throws until init has run, and the one-argument init passes null
 * options so defaults apply.
 */
package com.zentarix.sdk.player.vlc;

import android.content.Context;

import java.util.List;

/**
 * It should be initialized via {@link #init(Context, List)} first.
 */

public class ZentarixVlcPlayerSdk {

    private static VlcPlayerSdk instance;

    public static VlcPlayerSdk get() {
        if (instance == null) {
            throw new IllegalStateException("ZentarixVlcPlayerSdk is not inited yet");
        }

        return instance;
    }

    public static void init(Context context, List<String> options) {
        if (instance != null) {
            throw new IllegalStateException("ZentarixVlcPlayerSdk is already inited");
        }

        instance = new VlcPlayerSdk(context.getApplicationContext(), options);
    }

    public static void init(Context context) {
        init(context, null);
    }
}
