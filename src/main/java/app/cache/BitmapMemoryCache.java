/*
 * Process-wide LRU of CacheEntry objects keyed by string, sized in bytes to one eighth of the
 * app's memory class. Each entry's byte size is recorded the first time LruCache asks for it and
 * dropped when the entry leaves. This keeps the accounting fixed even if the bitmap is later
 * recycled.
 */
package app.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BitmapCompat;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import locator.ServiceLocator;
import logging.Logger;

public class BitmapMemoryCache extends LruCache<String, CacheEntry> {

    private static final Logger LOG = ServiceLocator.get(Logger.class);

    private static BitmapMemoryCache instance;

    // Byte count of each cached entry, taken while its bitmap was valid.
    private final Map<CacheEntry, Integer> entrySizes =
            Collections.synchronizedMap(new IdentityHashMap<CacheEntry, Integer>());

    private BitmapMemoryCache(Context context) {
        super(computeCacheSize(context));
    }

    /**
     * memoryClass is in megabytes, and the large class is used when the app requests a large heap.
     * Example: a 256 MB class gives 256 * 1048576 / 8 = 33554432 bytes.
     */
    private static int computeCacheSize(Context context) {
        ActivityManager activityManager = ContextCompat.getSystemService(context, ActivityManager.class);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = largeHeap ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass();

        int cacheSize = (int) (memoryClass * 1024L * 1024L / 8);
        LOG.debug("Inmemory bitmap cache size " + cacheSize / 1024 / 1024 + "MB");
        return cacheSize;
    }

    /**
     * Lazily creates the single instance from the first context passed; later contexts are
     * ignored.
     */
    public static BitmapMemoryCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapMemoryCache(context);
        }
        return instance;
    }

    /**
     * A bitmap whose allocation exceeds maxSize() is not added; remove is called with its key instead.
     */
    void put(String key, Bitmap bitmap) {
        if (BitmapCompat.getAllocationByteCount(bitmap) > maxSize()) {
            remove(key);
            return;
        }

        put(key, new CacheEntry(bitmap));
    }

    @Override
    protected int sizeOf(String key, CacheEntry value) {
        Integer recorded = entrySizes.get(value);
        if (recorded != null) {
            return recorded;
        }
        if (value.isValid()) {
            int bytes = value.getBitmap().getByteCount();
            entrySizes.put(value, bytes);
            return bytes;
        }
        return super.sizeOf(key, value);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
        // Re-putting the same entry instance keeps its recorded size; any other removal or
        // replacement discards it.
        if (oldValue != newValue) {
            entrySizes.remove(oldValue);
        }
    }
}
