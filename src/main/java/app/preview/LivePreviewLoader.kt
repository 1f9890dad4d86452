/*
 * Requests low-quality live previews through Api5Service.getLivePreview and handles their status
 * changes. On success, a new thread reads the body, decodes it under the base loader's height
 * limit, stores the bitmap in the shared cache and posts onLoaded to the main thread. Decode
 * failures and errors post a NETWORK failure instead, and status changes of cancelled calls are
 * dropped.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.preview

import org.koin.mp.KoinPlatformTools
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.KoinComponent
import android.graphics.Bitmap
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.v5.Api5Service
import app.cache.BitmapCache
import app.cache.CacheEntry
import logging.Logger
import okhttp3.ResponseBody

/**
 * Загрузчик изображений, выполняющий простую логику кеширования и запросов на сервер при необходимости получения
 * свежих данных
 */
class LivePreviewLoader
/**
 * Only code in this module can create it.
 */
internal constructor(bitmapCache: BitmapCache, requests: MutableList<NetworkCall<*>>, maxHeight: Int) :
    BasePreviewLoader(bitmapCache, requests, maxHeight) {

    // A logger separate from the base class's private one, reachable from the nested listener.
    private val logger: Logger by lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get<Logger>(Logger::class, null, null)
    }

    override fun createCall(tag: String, api5Service: Api5Service): NetworkCall<ResponseBody> {
        // Uses LOW quality for every tag.
        return api5Service.getLivePreview(tag, ImageQuality.LOW)
    }

    override fun createListener(cameraTag: String, target: PreviewListener): CallStatusListener<ResponseBody> {
        return NetworkListener(
            target,
            cameraTag,
            this
        )
    }

    // One listener per call, bound to a single target and tag.
    private class NetworkListener(
        private val target: PreviewListener,
        private val cameraTag: String,
        private val loader: LivePreviewLoader
    ) : CallStatusListener<ResponseBody> {
        override fun onChanged(
            networkCall: NetworkCall<ResponseBody>?,
            callStatus: CallStatusListener.CallStatus,
            data: ResponseBody?,
            networkError: NetworkError?
        ) {
            // Calls cancelled by the base loader's eviction get no callbacks; a null call throws
            // here.
            if (networkCall!!.isCanceled) {
                return
            }

            if (callStatus == CallStatusListener.CallStatus.PREPARED) {
                // The base loader already reported a NETWORK start before enqueueing, so a target
                // may see it twice.
                target.onStarted(PreviewListener.LoadSource.NETWORK, cameraTag)
            }

            if (callStatus == CallStatusListener.CallStatus.SUCCEEDED) {
                // Reading and decoding run on a new thread for each successful call, off the
                // thread that delivers status changes.
                val thread = Thread { decodeAndDeliver(
                    loader = loader,
                    responseBody = data,
                    cameraTag = cameraTag,
                    target = target
                ) }
                thread.start()
            }

            if (callStatus == CallStatusListener.CallStatus.FAILED) {
                loader.logger.log("onFailed from network for $cameraTag")
                target.onFailed(PreviewListener.LoadSource.NETWORK, cameraTag)
            }
        }

        companion object {
            private fun decodeAndDeliver(loader: LivePreviewLoader, responseBody: ResponseBody?, cameraTag: String, target: PreviewListener) {
                try {
                    // A null body throws here and, like any other error, is caught below and
                    // posted as a NETWORK failure.
                    val data = responseBody!!.bytes()
                    val bitmap = loader.decodeBitmap(data)
                    if (bitmap == null) {
                        loader.logger.log("decode jpeg failed")
                        loader.getMainHandler().post { notifyNetworkFailure(target, cameraTag) }
                        return
                    }

                    // The bitmap is cached before the target is told about it.
                    loader.getBitmapCache().put(cameraTag, bitmap)
                    loader.logger.log("onLoaded from network for $cameraTag, bitmap=$bitmap, thread = ${Thread.currentThread()}")
                    loader.getMainHandler().post { notifyLoaded(target, bitmap, cameraTag) }
                } catch (t: Throwable) {
                    loader.logger.error(t)
                    loader.getMainHandler().post { notifyNetworkFailure(target, cameraTag) }
                }
            }
            private fun notifyLoaded(target: PreviewListener, bitmap: Bitmap, cameraTag: String) {
                // The entry passed on is stamped with the current time.
                target.onLoaded(
                    CacheEntry(bitmap, System.currentTimeMillis()),
                    cameraTag,
                    PreviewListener.LoadSource.NETWORK
                )
            }

            private fun notifyNetworkFailure(target: PreviewListener, cameraTag: String) {
                target.onFailed(PreviewListener.LoadSource.NETWORK, cameraTag)
            }
        }
    }
}
