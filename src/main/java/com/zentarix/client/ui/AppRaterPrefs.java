/*
 * Keeps three rating-related values in the private "appRater" preferences file: a success count,
 * an error count and whether the last outcome was a success. The getters fall back to 0 or false
 * until something has been saved.
 */
package com.zentarix.client.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class AppRaterPrefs {
    private final Context context;
    private final SharedPreferences prefs;

    public AppRaterPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("appRater", Context.MODE_PRIVATE);
    }

    private SharedPreferences getPrefs() {
        return prefs;
    }

    public long getErrorCount() {
        return getPrefs().getLong("nErrors", 0);
    }

    public boolean isLastSuccess() {
        return getPrefs().getBoolean("isLastSuccess", false);
    }

    public long getSuccessCount() {
        return getPrefs().getLong("nSuccess", 0);
    }

    /**
     * Writes all three values through one editor and applies them together asynchronously, so they
     * always change as a set.
     */
    public void saveState(long successCount, long errorCount, boolean isLastSuccess) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("nSuccess", successCount);
        editor.putLong("nErrors", errorCount);
        editor.putBoolean("isLastSuccess", isLastSuccess);
        editor.apply();
    }
}
