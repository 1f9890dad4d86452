/*
 * Callback for asynchronous lookups: either a miss or a loaded entry.
 */
package app.cache;

public interface BitmapLoadListener {

    void onMiss(String key);
    void onLoaded(String key, CacheEntry entry);
}
