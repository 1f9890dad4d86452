/*
 * Loads a static preview image by URL over the network, decodes it on a background thread and
 * caches it under a "static_" key. It follows the event loader's flow but takes a caller-given
 * limit. createCall issues the request, createListener maps call statuses to PreviewListener
 * callbacks, and the companion reads a cached preview back by URL.
 */
package app.preview

import android.content.Context
import android.graphics.Bitmap
import app.cache.BitmapCache
import app.cache.BitmapMemoryCache
import app.cache.CacheEntry
import logging.Logger
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.v5.Api5Service
import okhttp3.ResponseBody
import org.koin.core.component.inject

class SimplePreviewLoader(
    bitmapCache: BitmapCache,
    requests: MutableList<NetworkCall<*>>,
    limit: Int,
) : BasePreviewLoader(bitmapCache, requests, limit) {
    private val logger by inject<Logger>()

    override fun createCall(
        url: String,
        api5Service: Api5Service
    ): NetworkCall<ResponseBody> {
        // The request goes through the service from getNetworkSdk(), which must be non-null, with
        // the url as its only argument.
        return getNetworkSdk().api5Service!!.getSimplePreview(url)
    }

    override fun createListener(
        url: String,
        target: PreviewListener
    ): CallStatusListener<ResponseBody> {
        return object : CallStatusListener<ResponseBody> {
            override fun onChanged(
                networkCall: NetworkCall<ResponseBody>?,
                status: CallStatus,
                responseBody: ResponseBody?,
                networkError: NetworkError?
            ) {
                // Status changes of a canceled call are dropped without notifying the target.
                if (networkCall!!.isCanceled) return
                if (status == CallStatus.PREPARED) {
                    logger.warn(
                        "onStarted from network for $url"
                    )
                    target.onStarted(PreviewListener.LoadSource.NETWORK, url)
                } else if (status == CallStatus.SUCCEEDED) {
                    // Each SUCCEEDED status starts a new thread that reads the whole body, decodes
                    // it and then posts the outcome through getMainHandler().
                    Thread {
                        try {
                            val jpegData = responseBody!!.bytes()
                            val bitmap = decodeBitmap(jpegData)
                            // A null result from decodeBitmap is reported as a failure, and
                            // nothing is cached.
                            if (bitmap == null) {
                                logger.warn("decode jpeg failed")
                                getMainHandler().post {
                                    target.onFailed(PreviewListener.LoadSource.NETWORK, url)
                                }
                                return@Thread
                            }
                            // Must match the key in getCachedPreview; if both loaders use the same
                            // cache, the prefix keeps these entries apart from the event loader's
                            // "sprite_" keys.
                            val key = "static_$url"
                            getBitmapCache().put(key, bitmap)
                            getMainHandler().post{
                                val ce = CacheEntry(bitmap, System.currentTimeMillis())
                                target.onLoaded(ce, url, PreviewListener.LoadSource.NETWORK)
                            }
                        } catch (tr: Throwable) {
                            // Any error while reading or decoding is logged and turned into a
                            // posted onFailed, so the target still hears back.
                            logger.error(tr)
                            getMainHandler().post {
                                target.onFailed(PreviewListener.LoadSource.NETWORK, url)
                            }
                        }
                    }.start()
                }

                // The PREPARED and FAILED callbacks are delivered on the calling thread, not
                // posted.
                if (status == CallStatus.FAILED) {
                    logger.warn(
                        "onFailed from network for $url"
                    )
                    target.onFailed(PreviewListener.LoadSource.NETWORK, url)
                }
            }
        }
    }

    companion object {
        /**
         * Returns null when no entry exists for this URL's key.
         */
        fun getCachedPreview(url: String, applicationContext: Context): Bitmap? {
            val key = "static_$url"
            val cached = BitmapMemoryCache.getInstance(applicationContext).get(key)
            return cached?.bitmap
        }
    }
}
