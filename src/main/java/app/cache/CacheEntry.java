/*
 * Pairs a bitmap with a millisecond timestamp; once the bitmap is null or recycled, the getters
 * return null and -1 and isValid reports false.
 */
package app.cache;

import android.graphics.Bitmap;

public class CacheEntry {
    private final Bitmap bitmap;
    private final long lastModified;

    CacheEntry(Bitmap bitmap) {
        this(bitmap, System.currentTimeMillis());
    }

    public CacheEntry(Bitmap bitmap, long lastModified) {
        this.bitmap = bitmap;
        this.lastModified = lastModified;
    }

    public Bitmap getBitmap() {
        return isValid() ? bitmap : null;
    }

    public long getLastModified() {
        return isValid() ? lastModified : -1;
    }

    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Uses the stored time even after the bitmap is recycled.
     */
    public long getAgeMillis() {
        return System.currentTimeMillis() - lastModified;
    }
}
