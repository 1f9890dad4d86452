package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, whose values come from Google's servers (not reachable here).
 * No remote values exist, so a fetch activates nothing new and the app reads its in-app defaults.
 */
public final class FirebaseRemoteConfig {
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;

    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> defaults = new HashMap<>();
    private final Info info = new Info();
    private FirebaseRemoteConfigSettings settings;

    public static final class Info {
        private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

        public int getLastFetchStatus() {
            return lastFetchStatus;
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * The settings are stored but never read, so no fetch interval is enforced, unlike Remote
     * Config, which throttles fetches.
     */
    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    /** Completes with false: there are no fetched values to activate. */
    public synchronized Task<Boolean> fetchAndActivate() {
        info.lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
        return Tasks.forResult(false);
    }

    public synchronized boolean getBoolean(String key) {
        Object v = defaults.get(key);
        // Only a Boolean or the text "true" reads true here; Remote Config also accepts 1, t, yes,
        // y and on.
        return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
    }

    public synchronized String getString(String key) {
        Object v = defaults.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    public synchronized long getLong(String key) {
        Object v = defaults.get(key);
        // A String default reads 0 here and in getDouble; Remote Config parses numeric strings.
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public synchronized double getDouble(String key) {
        Object v = defaults.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }
}
