/*
 * Adds preview bitmaps to two weak sets, still images apart from animation frames; both methods
 * are synchronized because WeakHashMap is not thread safe.
 */
package app.cache

import android.graphics.Bitmap
import java.util.Collections
import java.util.WeakHashMap

/**
 * Keeps track of the event preview bitmaps in use, still images and animation frames apart; a
 * bitmap drops out once nothing else holds it.
 */
class ActiveBitmapStatistic {
    /**
     * Backed by a WeakHashMap, so registering a bitmap twice keeps one entry.
     */
    private val staticBitmaps: MutableSet<Bitmap> = Collections.newSetFromMap(WeakHashMap())
    private val animationBitmaps: MutableSet<Bitmap> = Collections.newSetFromMap(WeakHashMap())

    @Synchronized
    fun registerStaticBitmap(bitmap: Bitmap) {
        staticBitmaps.add(bitmap)
    }

    @Synchronized
    fun registerAnimationBitmap(bitmap: Bitmap) {
        animationBitmaps.add(bitmap)
    }
}
