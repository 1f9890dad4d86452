/*
 * Stores grid column counts per layout in private shared preferences, separately for portrait and
 * landscape. An in-memory cache sits in front, so each key is read from preferences at most once.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LayoutSettings {
    private Map<String, Integer> cache = new HashMap();
    private final Context context;

    public LayoutSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    private String getKey(String layoutId, boolean isPortrait) {
        // Joins layout id and orientation, e.g. layout "abc" in portrait gives "abc_P".
        return String.format("%s_%s", new Object[]{layoutId, isPortrait ? "P" : "L"});
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("LayoutSettingsSharedPreferences", Context.MODE_PRIVATE);
    }

    public int getColumnCount(String layoutId, boolean isPortrait) {
        String key = getKey(layoutId, isPortrait);
        Integer count = this.cache.get(key);
        if (count == null) {
            // Keys never saved default to 2 columns in portrait and 3 in landscape, and that
            // default is cached too.
            count = Integer.valueOf(getPreferences(this.context).getInt(key, isPortrait ? 2 : 3));
            this.cache.put(key, count);
        }
        return count.intValue();
    }

    public void saveColumnCount(String layoutId, boolean isPortrait, int columnCount) {
        String key = getKey(layoutId, isPortrait);
        // The cache is updated first so reads see the value at once; apply writes to disk
        // asynchronously.
        this.cache.put(key, Integer.valueOf(columnCount));
        SharedPreferences.Editor editor = getPreferences(this.context).edit();
        editor.putInt(key, columnCount);
        editor.apply();
    }
}
