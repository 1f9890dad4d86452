/*
 * Reads and stores the API and streaming server URLs. Both defaults come from the `"api"` and
 * `"streaming"` entries of the build-time `BuildConfig.ZENTARIX_BASE_URL` map. Overrides live in
 * the private `"ApiServerUrls"` preferences file, which `WebUrls` also uses. Each override is
 * stored under its own default URL as the key, so a build whose default differs will not see an
 * override saved under the old default.
 */
package com.zentarix.client.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentarix.client.BuildConfig;

import java.util.Map;

public class ApiServerUrls {

    @SuppressWarnings("WeakerAccess")
    public static final String PREFERENCES_NAME = "ApiServerUrls";
    @SuppressWarnings("WeakerAccess")
    public static final String API_SERVER_DEFAULT_URL;
    public static final String STREAMER_SERVER_DEFAULT_URL;

    static {
        //noinspection unchecked
        Map<String, String> zentarixBaseMap = BuildConfig.ZENTARIX_BASE_URL;
        // If the map has no `"api"` or `"streaming"` entry, `get` returns null and the matching
        // default is null.
        API_SERVER_DEFAULT_URL = zentarixBaseMap.get("api");
        STREAMER_SERVER_DEFAULT_URL = zentarixBaseMap.get("streaming");
    }

    public static String getApiUrl(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // The default URL is both the lookup key and the fallback, so this returns the default
        // until `setUrls` has stored a value.
        return sp.getString(API_SERVER_DEFAULT_URL, API_SERVER_DEFAULT_URL);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getStreamerUrl(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(STREAMER_SERVER_DEFAULT_URL, STREAMER_SERVER_DEFAULT_URL);
    }

    /**
     * Both URLs are written in one editor and applied together, so a reader never sees just one of
     * them changed; `apply` writes to disk in the background.
     */
    public static void setUrls(String apiUrl, String streamerUrl, Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(API_SERVER_DEFAULT_URL, apiUrl);
        editor.putString(STREAMER_SERVER_DEFAULT_URL, streamerUrl);
        editor.apply();
    }
}
