/*
 * Owns one request list and three loaders over the same BitmapCache, and routes each call to one
 * of them: camera tags go to the live loader, event ids to the event loader and preview URLs to
 * the simple loader. Because all three share the list, each loader's eviction before a fetch
 * counts calls made by the others.
 */
package app.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.cache.BitmapCache
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.networkcall.NetworkCall
import java.util.LinkedList

class PreviewManager(context: Context, bitmapCache: BitmapCache, userDataCache: UserDataCache) {

    /**
     * Not thread-safe itself; the base loader locks on it for each access.
     */
    private val requests = LinkedList<NetworkCall<*>>()
    private val livePreviewLoader: BasePreviewLoader
    private val urlPreviewLoader: BasePreviewLoader
    private val eventPreviewLoader: BasePreviewLoader
    private val previewWidth: Int

    init {
        val size = Point()
        ContextCompat.getSystemService(context, WindowManager::class.java)?.defaultDisplay?.getSize(size)

        // Размер превью - одна треть от размера экрана по наибольшей стороне.
        var shorterSizePreviewSize = Math.max(size.x, size.y) / 3
        // A zero size, as when no display is available, falls back to 320. Unlike the event
        // defaults, 1920x1080 keeps 640 with no cap.
        if (shorterSizePreviewSize <= 0) {
            shorterSizePreviewSize = 320
        }
        previewWidth = shorterSizePreviewSize

        livePreviewLoader = LivePreviewLoader(bitmapCache, requests, shorterSizePreviewSize)
        urlPreviewLoader = SimplePreviewLoader(bitmapCache, requests, shorterSizePreviewSize)
        // The event loader gets the application context, not the passed one.
        eventPreviewLoader = EventPreviewLoader(bitmapCache, requests, userDataCache, context.applicationContext)
    }

    /**
     * Reads the shared cache, so it finds bitmaps stored by any of the loaders.
     */
    fun getCachedPreview(cameraTag: String): Bitmap? {
        return livePreviewLoader.getCachedBitmap(cameraTag)
    }

    fun loadCachedPreview(tag: String, holder: PreviewListener, useExpired: Boolean) {
        livePreviewLoader.loadCacheOnly(tag, holder, useExpired)
    }

    fun loadPreview(cameraTag: String, target: PreviewListener, lastModified: Long) {
        livePreviewLoader.loadIfStale(cameraTag, target, lastModified)
    }

    fun forceLoadPreview(cameraTag: String, target: PreviewListener, acceptModTime: Long) {
        livePreviewLoader.forceLoad(cameraTag, target, acceptModTime)
    }

    fun loadEventPreview(eventId: String, target: PreviewListener) {
        eventPreviewLoader.loadWithNetworkFallback(eventId, target)
    }

    fun loadUrlPreview(previewUrl: String, target: PreviewListener) {
        urlPreviewLoader.loadWithNetworkFallback(previewUrl, target)
    }
}
