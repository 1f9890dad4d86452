/*
 * Fetches an event's preview image over the network, decodes it into a bitmap and stores it in the
 * bitmap cache under a "sprite_" key. createCall builds the request from the preview settings.
 * createListener turns the call's status changes into PreviewListener callbacks. Decoding runs on
 * a new thread whose results are posted through getMainHandler(). The companion reads a cached
 * sprite back by event id.
 */
package app.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.cache.BitmapCache
import app.cache.BitmapMemoryCache
import app.cache.CacheEntry
import logging.Logger
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.v5.Api5Service
import okhttp3.ResponseBody
import org.koin.core.component.inject
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * Passes Int.MAX_VALUE as the base loader's third argument, where SimplePreviewLoader forwards a
 * caller-supplied limit.
 */
class EventPreviewLoader(
    bitmapCache: BitmapCache,
    requests: MutableList<NetworkCall<*>>,
    userDataCache: UserDataCache,
    applicationContext: Context,
) : BasePreviewLoader(bitmapCache, requests, Int.MAX_VALUE) {

    private val context = applicationContext
    /**
     * Read once from the context when the loader is built; every later request reuses these width,
     * height and quality values.
     */
    private var previewSettings = EventPreviewParams.fromContext(applicationContext)
    private val logger by inject<Logger>()
    override fun createCall(
        eventId: String,
        api5Service: Api5Service
    ): NetworkCall<ResponseBody> {
        // A zero dimension is sent as null instead of 0; for example, width 0 and height 360
        // produce a request with width null and height 360.
        val width = if (previewSettings.width == 0) null else previewSettings.width
        val height = if (previewSettings.height == 0) null else previewSettings.height
        // The request goes through the service returned by getNetworkSdk(), which must be non-null
        // or this line throws.
        return getNetworkSdk().api5Service!!.getEventPreview(eventId, previewSettings.qty, width, height, 1)
    }

    override fun createListener(
        cameraTag: String,
        target: PreviewListener
    ): CallStatusListener<ResponseBody> {
        return object : CallStatusListener<ResponseBody> {
            override fun onChanged(
                networkCall: NetworkCall<ResponseBody>?,
                status: CallStatus,
                responseBody: ResponseBody?,
                networkError: NetworkError?
            ) {
                // Once a call is canceled, every later status change is dropped, so the target
                // gets no callback for it.
                if (networkCall!!.isCanceled) return
                if (status == CallStatus.PREPARED) {
                    logger.warn(
                        "onStarted from network for $cameraTag"
                    )
                    // Unlike the success path, this callback and the FAILED one run directly on
                    // the thread that delivered the status.
                    target.onStarted(PreviewListener.LoadSource.NETWORK, cameraTag)
                } else if (status == CallStatus.SUCCEEDED) {
                    // Reading the body and decoding the JPEG happen on a fresh thread rather than
                    // in the callback; each SUCCEEDED status starts its own thread.
                    Thread {
                        var inputStream: InputStream? = null
                        try {
                            val jpegData = responseBody!!.bytes()
                            inputStream = ByteArrayInputStream(jpegData)
                            val bitmap: Bitmap? = BitmapFactory.decodeStream(inputStream)

                            // decodeStream returns null for data it cannot decode, and that case
                            // is reported as a failure instead of being cached.
                            if (bitmap == null) {
                                logger.warn("decode jpeg failed")
                                getMainHandler().post {
                                    target.onFailed(PreviewListener.LoadSource.NETWORK, cameraTag)
                                }
                                return@Thread
                            }

                            // This key must match the one built in getCachedSprite, so a cached
                            // sprite is found there only when the same string is used as the event
                            // id.
                            val key = "sprite_$cameraTag"
                            getBitmapCache().put(key, bitmap)

                            // The bitmap is cached before onLoaded is posted, so the target can
                            // already find it in the cache when the callback runs.
                            getMainHandler().post {
                                val ce = CacheEntry(bitmap, System.currentTimeMillis())
                                target.onLoaded(ce, cameraTag, PreviewListener.LoadSource.NETWORK)
                            }
                        } catch (tr: Throwable) {
                            // A read or decode error here is logged and reported to the target as
                            // a failure on the main thread.
                            logger.error(tr)
                            getMainHandler().post {
                                target.onFailed(PreviewListener.LoadSource.NETWORK, cameraTag)
                            }
                        } finally {
                            // Runs on the early return after a failed decode as well as on errors;
                            // inputStream stays null if bytes() threw.
                            inputStream?.close()
                        }
                    }.start()
                }
                // A separate if rather than an else branch; statuses other than the three handled
                // here produce no callback.
                if (status == CallStatus.FAILED) {
                    logger.warn(
                        "onFailed from network for $cameraTag"
                    )
                    target.onFailed(PreviewListener.LoadSource.NETWORK, cameraTag)
                }
            }
        }
    }

    companion object {

        /**
         * Reads from BitmapMemoryCache's instance rather than getBitmapCache(), so it sees the
         * loader's sprites only when both refer to the same store; returns null on a miss.
         */
        fun getCachedSprite(eventId: String, applicationContext: Context): Bitmap? {
            val key = "sprite_$eventId"
            val cached = BitmapMemoryCache.getInstance(applicationContext).get(key)
            return cached?.bitmap
        }
    }

}
