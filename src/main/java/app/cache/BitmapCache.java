/*
 * Two-level bitmap cache: a process-wide in-memory LRU backed by a size-capped on-disk LRU of JPEG
 * files under the app storage directory. A put stores the bitmap in memory and records a write
 * time in both SharedPreferences and an in-memory map. It can also write to disk, either inline or
 * through an AsyncTask started from the main thread. Lookups check memory first; the asynchronous
 * lookup goes to disk only for keys with a recorded time and reports through BitmapLoadListener.
 * Queued disk tasks sit in pendingTasks so clear() can cancel them, and all disk access is
 * serialized on diskLock.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StatFs;

import com.zentarix.client.utility.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import locator.ServiceLocator;
import logging.Logger;
import com.nostra13.universalimageloader.utils.IoUtils;

public class BitmapCache {

    /**
     * Writes one bitmap to disk on the AsyncTask worker thread. The cache is held weakly so a
     * queued task does not keep it alive; if it has been collected, the write is skipped.
     */
    private static class DiskWriteTask extends AsyncTask<Bitmap, Void, Void> {
        private final WeakReference<BitmapCache> cacheRef;
        private final String key;

        public DiskWriteTask(BitmapCache cache, String key) {
            cacheRef = new WeakReference<>(cache);
            this.key = key;
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            BitmapCache cache = cacheRef.get();
            if (cache == null) return null;

            cache.writeToDisk(key, params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            BitmapCache cache = cacheRef.get();
            if (cache == null) return;

            // Runs on the main thread once the write ends; the task leaves pendingTasks and wakes
            // any thread waiting on that collection.
            synchronized (cache.pendingTasks) {
                cache.pendingTasks.remove(this);
                cache.pendingTasks.notifyAll();
            }
        }
    }

    /**
     * Reads one bitmap from disk in the background and hands it to the listener on the main
     * thread, tagged with the timestamp passed to execute. The listener is held only weakly, so
     * the caller must keep its own reference to it or the result is dropped.
     */
    private static class DiskReadTask extends AsyncTask<Long, Void, Bitmap> {
        private final String key;
        private final WeakReference<BitmapCache> cacheRef;
        private final WeakReference<BitmapLoadListener> listenerRef;
        private long lastModified;

        public DiskReadTask(BitmapCache cache, String key, BitmapLoadListener listener) {
            cacheRef = new WeakReference<>(cache);
            listenerRef = new WeakReference<>(listener);
            this.key = key;
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            BitmapCache cache = cacheRef.get();
            if (cache == null) return null;

            // Kept in a field so onPostExecute can build the CacheEntry with the time recorded at
            // put, not the time of the read.
            lastModified = params[0];
            return cache.readFromDisk(key);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            BitmapLoadListener listener = listenerRef.get();
            if (listener == null) return;

            // A null bitmap covers a missing entry, a decode failure and a collected cache alike;
            // each is reported as a miss.
            if (bitmap == null) {
                listener.onMiss(key);
            } else {
                listener.onLoaded(key, new CacheEntry(bitmap, lastModified));
            }

            BitmapCache cache = cacheRef.get();
            if (cache == null) return;

            synchronized (cache.pendingTasks) {
                cache.pendingTasks.remove(this);
                cache.pendingTasks.notifyAll();
            }
        }
    }

    private static final Logger LOG = ServiceLocator.get(Logger.class);

    /**
     * Bounds for the disk cache size in bytes: 5 MiB and 25 MiB.
     */
    private static final long DISK_CACHE_MIN_SIZE = 5242880L;
    private static final long DISK_CACHE_MAX_SIZE = 26214400L;
    private static final int IO_BUFFER_SIZE = 1000;

    private final Context context;
    private final Handler handler;
    /**
     * Serializes every disk cache read and write; timestampLock does the same for the two
     * timestamp stores.
     */
    private final Object diskLock = new Object();
    private final Object timestampLock = new Object();

    private com.jakewharton.disklrucache.DiskLruCache diskCache;
    private BitmapMemoryCache memoryCache;
    /**
     * Disk tasks that are queued or running, guarded by synchronizing on the collection itself
     * because LinkedList is not thread-safe.
     */
    private final Collection<AsyncTask> pendingTasks;

    private SharedPreferences prefs;
    /**
     * Write time in milliseconds per key, mirrored from prefs; getAsync uses it both as the entry
     * time and as the sign that a disk copy may exist.
     */
    private Map<String, Long> timestamps;

    public BitmapCache(Context context) {
        this.context = context;

        // Handler on the main looper, so AsyncTasks are started on the main thread whichever
        // thread calls put or getAsync.
        handler = new Handler(context.getMainLooper());

        memoryCache = BitmapMemoryCache.getInstance(context);
        pendingTasks = new LinkedList<>();

        initDiskCache();
        // Must exist before loadTimestamps runs, since that method fills it from prefs.
        timestamps = new ConcurrentHashMap<>();

        prefs = context.getSharedPreferences("BitmapCache", Context.MODE_PRIVATE);
        loadTimestamps();
    }

    /**
     * Sets the same time in prefs (apply writes asynchronously) and in the map, under
     * timestampLock so it cannot interleave with loadTimestamps.
     */
    private void saveTimestamp(String key) {
        synchronized (timestampLock) {
            long timestamp = System.currentTimeMillis();
            prefs.edit().putLong(key, timestamp).apply();
            timestamps.put(key, timestamp);
        }
    }

    /**
     * Takes 2% of the volume's total bytes, then clamps it to the min and max. Example: a 32 GiB
     * volume gives 34359738368 / 50 = 687194767, cut to 26214400; a 100 MiB volume gives 2097152,
     * raised to 5242880. If StatFs rejects the path, the minimum is used.
     */
    static long computeDiskCacheSize(File dir) {
        long size;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            size = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 50;
        } catch (IllegalArgumentException e) {
            LOG.warn(e);
            size = DISK_CACHE_MIN_SIZE;
        }
        size = Math.max(Math.min(size, DISK_CACHE_MAX_SIZE), DISK_CACHE_MIN_SIZE);
        // Integer division, so 26214400 is logged as 25MB.
        LOG.debug("Disc cache size " + size / 1024 / 1024 + "MB");

        return size;
    }

    /**
     * Disk keys are the decimal String.hashCode of the key, and a null key maps to "0"; for
     * example, "a" becomes "97".
     */
    private String hashKeyForDisk(String key) {
        return String.valueOf(key == null ? 0 : key.hashCode());
    }

    /**
     * Opens the disk LRU with app version 1 and one value per entry, which is why reads and writes
     * use index 0. On IOException the error is logged and the field is not assigned, so after a
     * failed first open diskCache stays null and every disk path is skipped.
     */
    private void initDiskCache() {
        try {
            File chacheDir = new File(AppUtils.getAppStorageDir(context), "BitmapCache");
            diskCache = com.jakewharton.disklrucache.DiskLruCache.open(chacheDir, 1, 1,
                    computeDiskCacheSize(chacheDir));
        } catch (IOException e) {
            LOG.error("error while opening disk cache");
            LOG.warn(e);
        }
    }

    /**
     * AsyncTask.execute must be called on the main thread; both helpers are only invoked from
     * runnables posted to handler.
     */
    private static void executeWriteTask(DiskWriteTask task, Bitmap bitmap) {
        task.execute(bitmap);
    }

    private static void executeReadTask(DiskReadTask task, Long lastModified) {
        task.execute(lastModified);
    }

    private void loadTimestamps() {
        synchronized (timestampLock) {
            Map<String, Long> loaded = new HashMap<>();
            Map<String, ?> map = prefs.getAll();
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value instanceof Number) {
                    // Only values stored as Long are taken; other numbers fail the cast and are skipped
                    try {
                        loaded.put(key, ((Long) value).longValue());
                    } catch(Exception ignored) {}
                }
            }
            timestamps.putAll(loaded);
        }
    }

    /**
     * Runs on the calling thread: the worker thread for DiskReadTask, or the caller's thread for
     * get(key, true). Returns null when there is no disk cache, no entry or no stream, and when
     * decoding fails or throws.
     */
    private Bitmap readFromDisk(String key) {
        if (diskCache == null) {
            return null;
        }

        synchronized (diskLock) {
            com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = null;
            BufferedInputStream is = null;
            try {
                snapshot = diskCache.get(hashKeyForDisk(key));
                if (snapshot == null) {
                    return null;
                }

                final InputStream in = snapshot.getInputStream(0);
                if (in == null) {
                    return null;
                }

                is = new BufferedInputStream(in, IO_BUFFER_SIZE);
                return BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                LOG.error("Error while writing bitmap into file cache");
                LOG.error(e);
                return null;
            } finally {
                // Stream and snapshot are closed on every path, including the early returns.
                IoUtils.closeSilently(is);
                IoUtils.closeSilently(snapshot);
            }
        }
    }

    /**
     * Compresses to JPEG at quality 90 into value 0 of the entry and returns whether compression
     * succeeded. JPEG carries no alpha channel, so transparency is not kept on disk, and the
     * stream is closed even if compress throws.
     */
    private boolean writeBitmap(Bitmap bitmap, com.jakewharton.disklrucache.DiskLruCache.Editor editor)
            throws IOException {
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            IoUtils.closeSilently(os);
        }
    }

    /**
     * Runs on the calling thread under diskLock. The entry is committed only when compression
     * reports success; any exception is logged and swallowed, so callers get no failure signal.
     */
    private void writeToDisk(String key, Bitmap bitmap) {
        if (diskCache == null) {
            return;
        }

        synchronized (diskLock) {
            try {
                com.jakewharton.disklrucache.DiskLruCache.Editor editor = diskCache.edit(hashKeyForDisk(key));
                if (writeBitmap(bitmap, editor)) {
                    diskCache.flush();
                    editor.commit();
                }
            } catch (Exception e) {
                LOG.error("Error while writing bitmap into file cache");
                LOG.error(e);
            }
            // Wakes any thread waiting on diskLock, whether or not the write succeeded.
            diskLock.notifyAll();
        }
    }

    /**
     * Cancels queued disk tasks, empties the memory cache, then deletes the disk cache directory
     * and reopens an empty one. The memory cache is a shared singleton, so this clears it for
     * every BitmapCache. Timestamps are kept, so a later getAsync for an old key still queues a
     * disk read, which then reports a miss.
     */
    public void clear() {
        synchronized (pendingTasks) {
            for (AsyncTask task : pendingTasks) {
                // cancel(true) may interrupt a running task; tasks are removed from the list here
                // because cancelled tasks get onCancelled rather than onPostExecute.
                task.cancel(true);
            }
            pendingTasks.clear();
        }

        memoryCache.evictAll();

        if (diskCache != null) {
            try {
                diskCache.delete();
            } catch (IOException e) {
                LOG.warn(e);
            }

            initDiskCache();
        }
    }

    /**
     * Memory-only and unsynchronized; a recycled bitmap counts as a miss.
     */
    public Bitmap get(String key) {
        CacheEntry entry = memoryCache.get(key);
        return entry != null && entry.isValid() ? entry.getBitmap() : null;
    }

    /**
     * Falls back to a synchronous disk read on the calling thread; a disk hit ignores the
     * timestamp map and is not copied back into memory.
     */
    public synchronized Bitmap get(String key, boolean fileCache) {
        CacheEntry entry = memoryCache.get(key);
        if (entry != null && entry.isValid()) {
            return entry.getBitmap();
        }

        if (!fileCache || diskCache == null) {
            return null;
        }

        return readFromDisk(key);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        put(key, true, bitmap);
    }

    /**
     * Null or recycled bitmaps are ignored. The memory entry and timestamp are set at once, and
     * the disk write is queued to the main thread only when requested and a disk cache is open.
     */
    public synchronized void put(String key, boolean writeToDisk, final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        memoryCache.put(key, bitmap);
        saveTimestamp(key);

        if (!writeToDisk || diskCache == null) {
            return;
        }

        // Added to pendingTasks before posting, so clear() can reach the task even before it
        // starts.
        final DiskWriteTask task = new DiskWriteTask(this, key);
        synchronized (pendingTasks) {
            pendingTasks.add(task);
            pendingTasks.notifyAll();
        }
        handler.post(() -> executeWriteTask(task, bitmap));
    }

    /**
     * Same as put, but the disk write happens on the calling thread before returning, while
     * holding both this object's lock and diskLock.
     */
    public synchronized void putSync(String key, boolean writeToDisk, final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        memoryCache.put(key, bitmap);
        saveTimestamp(key);

        if (!writeToDisk || diskCache == null) {
            return;
        }
        writeToDisk(key, bitmap);
    }

    /**
     * Not synchronized. A valid memory entry is reported at once on the calling thread, using the
     * mapped time or else the entry's own creation time. Otherwise a disk read is queued only when
     * fileCache is set, a disk cache is open and a timestamp is recorded; every other case calls
     * onMiss synchronously.
     */
    public void getAsync(String key, boolean fileCache, BitmapLoadListener listener) {
        CacheEntry entry = memoryCache.get(key);
        if (entry != null && entry.isValid()) {
            Long lastModified = timestamps.get(key);
            if (lastModified == null) {
                lastModified = entry.getLastModified();
            }
            listener.onLoaded(key, new CacheEntry(entry.getBitmap(), lastModified));
            return;
        }

        if (!fileCache) {
            listener.onMiss(key);
            return;
        }

        if (diskCache == null) {
            listener.onMiss(key);
            return;
        }

        Long lastModified = timestamps.get(key);
        // A key without a recorded time is treated as absent from disk, and the disk is not
        // touched.
        if (lastModified == null) {
            listener.onMiss(key);
            return;
        }

        synchronized (pendingTasks) {
            DiskReadTask task = new DiskReadTask(this, key, listener);
            pendingTasks.add(task);
            pendingTasks.notifyAll();
            // The read runs on the AsyncTask worker, and the listener is called on the main thread
            // once it finishes.
            handler.post(() -> executeReadTask(task, lastModified));
        }
    }
}
