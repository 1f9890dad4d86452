/*
 * Loads previews by tag from the shared BitmapCache and, when needed, from the network through a
 * call and listener built by each subclass. The public load methods differ in whether expired
 * entries are accepted, whether a cache hit or miss leads to a fetch, and whether the cache is
 * skipped. Each network call joins a list shared with other loaders, and before every new call the
 * oldest entries beyond a heap-derived cap are cancelled.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.preview

import org.koin.mp.KoinPlatformTools
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.KoinComponent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import app.cache.BitmapCache
import app.cache.BitmapLoadListener
import app.cache.CacheEntry
import logging.Logger
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.v5.Api5Service
import okhttp3.ResponseBody
import java.io.ByteArrayInputStream

/**
 * Загрузчик изображений, выполняющий простую логику кеширования и запросов на сервер при необходимости получения
 * свежих данных
 */
abstract class BasePreviewLoader(
    private val bitmapCache: BitmapCache,
    private val requests: MutableList<NetworkCall<*>>,
    private val maxHeight: Int
) : KoinComponent {

    private val maxConcurrentCalls: Int
    /**
     * Resolved lazily from this component's Koin scope, or else from the root scope.
     */
    private val logger: Logger by lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get<Logger>(Logger::class, null, null)
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    protected abstract fun createListener(cameraTag: String, target: PreviewListener): CallStatusListener<ResponseBody>
    protected abstract fun createCall(tag: String, api5Service: Api5Service): NetworkCall<ResponseBody>

    init {
        val totalMemory = Runtime.getRuntime().maxMemory()
        // используем только 1/12 доступной памяти, но не менее 5 запросов
        val maxConcurrentCalls: Int
        // Heap megabytes divided by 12, clamped to 5..20: 256 MB gives 21, which becomes 20; 48 MB
        // gives 4, which is raised to 5.
        maxConcurrentCalls = if (totalMemory != Long.MAX_VALUE) {
            (totalMemory / 1024 / 1024 / 12).toInt()
                .let { n -> if (n < 5) 5 else if (n > 20) 20 else n }
        } else {
            // пусть будет не больше 20
            20
        }
        this.maxConcurrentCalls = maxConcurrentCalls
    }

    /**
     * Doubles the factor while half the decoded height divided by it is still at least maxHeight.
     * With height 1000 and maxHeight 240, the checks pass at 1 and 2, giving 4. Undecodable bytes
     * leave outHeight negative and give 1.
     */
    private fun calculateSampleSize(bm: ByteArray): Int {
        val options = BitmapFactory.Options()
        BitmapFactory.decodeByteArray(bm, 0, bm.size, options)

        val height = options.outHeight
        var inSampleSize = 1
        if (height > maxHeight) {
            val halfHeight = height / 2
            while (halfHeight / inSampleSize >= maxHeight) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Returns null when the bytes can't be decoded or memory runs out; a factor of 1 decodes with
     * default options.
     */
    protected fun decodeBitmap(src: ByteArray): Bitmap? {
        var bm: Bitmap? = null

        val sampleSize = calculateSampleSize(src)
        val options = if (sampleSize > 1) BitmapFactory.Options() else null
        options?.let {
            it.inSampleSize = sampleSize
        }

        try {
            bm = BitmapFactory.decodeStream(ByteArrayInputStream(src), null, options)
        } catch (e: OutOfMemoryError) {
            logger.error(e)
        }

        return bm
    }

    protected fun getBitmapCache(): BitmapCache {
        return bitmapCache
    }

    fun getCachedBitmap(cameraTag: String): Bitmap? {
        return bitmapCache.get(cameraTag)
    }

    protected fun getMainHandler(): Handler {
        return mainHandler
    }

    /**
     * Cache only: no network fetch follows either a hit or a miss.
     */
    fun loadCacheOnly(cameraTag: String, target: PreviewListener, useExpired: Boolean) {
        loadFromCache(cameraTag, target, 0, useExpired, false)
    }

    /**
     * Accepts expired entries and fetches only on a miss; a hit is not refreshed.
     */
    fun loadWithNetworkFallback(cameraTag: String, target: PreviewListener) {
        logger.log("onStarted from cache for $cameraTag")
        target.onStarted(PreviewListener.LoadSource.CACHE, cameraTag)
        bitmapCache.getAsync(cameraTag, true, object : BitmapLoadListener {
            override fun onMiss(tag: String) {
                logger.log("onNotFound from cache for $tag")
                target.onFailed(PreviewListener.LoadSource.CACHE, tag)
                fetchFromNetwork(target, cameraTag)
            }

            override fun onLoaded(tag: String, entity: CacheEntry) {
                logger.log("onLoaded from cache for $tag")
                target.onLoaded(entity, tag, PreviewListener.LoadSource.CACHE)
            }
        })
    }

    /**
     * Accepts expired entries, then fetches on a miss or when the entry is not newer than
     * lastModified.
     */
    fun loadIfStale(cameraTag: String, target: PreviewListener, lastModified: Long) {
        loadFromCache(cameraTag, target, lastModified, true, true)
    }

    /**
     * Skips the cache: a null entry makes fetchIfStale always fetch.
     */
    fun forceLoad(cameraTag: String, target: PreviewListener, lastModified: Long) {
        logger.log("force load for $cameraTag")
        fetchIfStale(null, 0, target, cameraTag)
    }

    private fun loadFromCache(cameraTag: String, listener: PreviewListener, lastModifiedTime: Long, loadExpired: Boolean, fetchIfStale: Boolean) {
        logger.log("onStarted from cache for $cameraTag")
        listener.onStarted(PreviewListener.LoadSource.CACHE, cameraTag)
        bitmapCache.getAsync(cameraTag, loadExpired, object : BitmapLoadListener {
            override fun onLoaded(tag: String, entity: CacheEntry) {
                logger.log("onLoaded from cache for $tag")
                listener.onLoaded(entity, tag, PreviewListener.LoadSource.CACHE)
                if (fetchIfStale) {
                    this@BasePreviewLoader.fetchIfStale(entity, lastModifiedTime, listener, cameraTag)
                }
            }

            override fun onMiss(tag: String) {
                logger.log("onNotFound from cache for $tag")
                listener.onFailed(PreviewListener.LoadSource.CACHE, tag)
                if (fetchIfStale) {
                    this@BasePreviewLoader.fetchIfStale(null, 0, listener, cameraTag)
                }
            }
        })
    }

    /**
     * Fetches when cacheExpiry is 0 or less, when no entry exists, or when the entry's
     * lastModified is at or before cacheExpiry. An entry stamped 1000 is refetched for 1500 but
     * kept for 900, and in that case the listener hears nothing more.
     */
    private fun fetchIfStale(cacheEntry: CacheEntry?, cacheExpiry: Long, listener: PreviewListener, cameraTag: String) {
        if (cacheExpiry <= 0
            || cacheEntry == null
            || cacheEntry.lastModified <= cacheExpiry
        ) {
            fetchFromNetwork(listener, cameraTag)
        }
    }

    /**
     * Evicts before adding, so the list may end one call over the cap: with cap 5 and 6 calls, one
     * is dropped, then the new call makes 6. Without an Api5Service the listener gets a NETWORK
     * failure and no call is made.
     */
    private fun fetchFromNetwork(listener: PreviewListener, cameraTag: String) {
        cancelExcessCalls()
        val api5Service = getNetworkSdk().api5Service
        if (api5Service == null) {
            listener.onFailed(PreviewListener.LoadSource.NETWORK, cameraTag)
        } else {
            val call = createCall(cameraTag, api5Service)
            val networkListener = createListener(cameraTag, listener)
            // Every access to the shared list locks on the list itself.
            synchronized(requests) {
                requests.add(call)
            }
            listener.onStarted(PreviewListener.LoadSource.NETWORK, cameraTag)
            call.enqueue(networkListener)
        }
    }

    private fun cancelExcessCalls() {
        synchronized(requests) {
            while (requests.size > maxConcurrentCalls) {
                // Removes the oldest call first, since calls are appended at the end.
                val request = requests.removeAt(0)
                request.cancel()
            }
        }
    }
}
