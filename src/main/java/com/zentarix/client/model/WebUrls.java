/*
 * Stores one web URL prefix in the same `"ApiServerUrls"` preferences file that `ApiServerUrls`
 * uses. The key is the default prefix itself, so `getWebUrlPrefix` returns the default until
 * `setUrl` stores a value.
 */
package com.zentarix.client.model;

import android.content.Context;
import android.content.SharedPreferences;

public class WebUrls {

    private static final String PREFERENCES_NAME = "ApiServerUrls";
    /**
     * Also the preference key, so changing this string hides any prefix saved under the old one.
     */
    public static final String WEB_URL_DEFAULT_PREFIX = "https://extcam.com/";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getWebUrlPrefix(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(WEB_URL_DEFAULT_PREFIX, WEB_URL_DEFAULT_PREFIX);
    }

    public static void setUrl(Context context, String url) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(WEB_URL_DEFAULT_PREFIX, url);
        editor.apply();
    }
}
