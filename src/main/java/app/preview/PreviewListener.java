/*
 * Callback interface for preview loads; every method gets the tag, so one listener can tell apart
 * loads of different cameras.
 */
package app.preview;

import app.cache.CacheEntry;

/**
 * Receives one preview load: it starts, then either fails or delivers a cache entry. The tag is the
 * camera tag or URL that was loaded. Java, so that Kotlin implementations may declare the
 * parameters nullable or not.
 */
public interface PreviewListener {

    /** Where a preview came from. */
    enum LoadSource {
        CACHE,
        NETWORK
    }

    void onStarted(LoadSource source, String tag);

    void onFailed(LoadSource source, String tag);

    /**
     * The order of the arguments differs from the two methods above: entry, then tag, then source.
     */
    void onLoaded(CacheEntry entry, String tag, LoadSource source);
}
