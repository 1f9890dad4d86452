/*
 * Keeps app-wide user switches in the private `"APP_PREFERENCES"` file: whether to use the WebRTC
 * player, whether local camera connection is allowed, and whether temperatures show in Fahrenheit.
 * Each getter opens the file through `getAppSharedPreferences` and reads one boolean with a fixed
 * default. Each setter writes that boolean with `apply`, so the change is visible in memory at
 * once and saved to disk in the background.
 */
package com.zentarix.client.model;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    private static final String APP_PREFERENCES = "APP_PREFERENCES";
    private static final String TEMPERATURE_SCALE_KEY = "TEMPERATURE_SCALE_KEY";
    private static final String IS_CONNECT_TO_CAMERA_LOCALLY_ALLOWED_KEY = "IS_CONNECT_TO_CAMERA_LOCALLY_ALLOWED_KEY";
    /**
     * The key string ends in `"_KEY"` while the constant name does not; the stored key is the
     * string, so renaming it would lose values already saved.
     */
    private static final String USE_WEBRTC_PLAYER = "USE_WEBRTC_PLAYER_KEY";

    private static SharedPreferences getAppSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getUseWebrtcPlayer(Context context) {
        // Returns false until `setUseWebrtcPlayer` has stored a value.
        return getAppSharedPreferences(context).getBoolean(USE_WEBRTC_PLAYER, false);
    }

    public static boolean isConnectToCameraLocallyAllowed(Context context) {
        // Local camera connection stays off until `setIsConnectToCameraLocallyAllowed` stores
        // true.
        return getAppSharedPreferences(context).getBoolean(IS_CONNECT_TO_CAMERA_LOCALLY_ALLOWED_KEY, false);
    }

    /**
     * The `TemperatureScale` default applies only while nothing is stored; once
     * `setTemperatureScaleFahrenheit` runs, the stored choice wins even if that default changes.
     */
    public static boolean isTemperatureScaleFahrenheit(Context context) {
        return getAppSharedPreferences(context).getBoolean(
            TEMPERATURE_SCALE_KEY,
            TemperatureScale.isDefaultFahrenheit()
        );
    }

    public static void setIsConnectToCameraLocallyAllowed(Context context, boolean allowed) {
        SharedPreferences sp = getAppSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_CONNECT_TO_CAMERA_LOCALLY_ALLOWED_KEY, allowed);
        editor.apply();
    }

    public static void setTemperatureScaleFahrenheit(Context context, boolean isFahrenheit) {
        SharedPreferences sp = getAppSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(TEMPERATURE_SCALE_KEY, isFahrenheit);
        editor.apply();
    }

    public static void setUseWebrtcPlayer(Context context, boolean useWebrtcPlayer) {
        SharedPreferences sp = getAppSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(USE_WEBRTC_PLAYER, useWebrtcPlayer);
        editor.apply();
    }
}
