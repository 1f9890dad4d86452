/*
 * Turns preview loads for one camera into AsyncLiveData value, error and in-progress updates.
 * Every load goes through PreviewManager with the same listener and the server list's last update
 * time. The listener writes a valid bitmap as the value and anything else as an error. The
 * repeating flag is shared by the listener and the forced-repeat loop, so single loads inside a
 * burst cannot clear inProgress before the burst ends.
 */
package com.zentarix.client.utility.kt

import android.graphics.Bitmap
import app.cache.CacheEntry
import com.zentarix.client.utility.ServerListCacheUpdater
import com.zentarix.sdk.network.data.error.ExceptionError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import app.livedata.AsyncLiveData
import app.preview.PreviewListener
import app.preview.PreviewManager
import java.util.concurrent.atomic.AtomicBoolean

class CameraPreviewLiveData(
    private val cameraId: String,
    private val imageLoader: PreviewManager,
    serverRosterHolderImpl: ServerListCacheUpdater
) : AsyncLiveData<Bitmap>() {
    private val serverRosterHolder = serverRosterHolderImpl

    private val repeating = AtomicBoolean(false)
    private val listener: PreviewListener = object : PreviewListener {
        override fun onLoaded(cacheEntry: CacheEntry?, url: String?, source: PreviewListener.LoadSource?) {
            if (!repeating.get()) {
                mutableInProgress.value = false
            }
            // An entry that is null, invalid or has no bitmap falls to the error branch, so
            // observers get either a usable bitmap or an error, never a null value.
            cacheEntry
                ?.takeIf { it.isValid }
                ?.bitmap
                ?.run { mutableValue.value = this } ?: run {
                mutableError.value = ExceptionError(Exception("Bitmap is null or recycled"))
            }
        }

        override fun onFailed(source: PreviewListener.LoadSource?, url: String?) {
            // Failures from any other source are ignored here; only a network failure ends the
            // load and reports an error.
            if (source == PreviewListener.LoadSource.NETWORK) {
                if (!repeating.get()) {
                    mutableInProgress.value = false
                }
                mutableError.value = ExceptionError(Exception("Unable to load preview from: $source"))
            }
        }

        override fun onStarted(source: PreviewListener.LoadSource?, url: String?) {
            mutableInProgress.value = true
        }
    }

    fun startPreview() {
        imageLoader.loadPreview(cameraId, listener, serverRosterHolder.getLastUpdateTime())
    }

    fun startRepeating() {
        if (repeating.get()) {
            return
        }
        imageLoader.forceLoadPreview(cameraId, listener, serverRosterHolder.getLastUpdateTime())
    }

    fun syncForcedRepeat(repeatCount: Int, repeatDelayMs: Long) {
        if (repeating.get()) {
            return
        }
        repeating.set(true)
        // With repeatCount 3 and repeatDelayMs 1000 this forces loads at about 0, 1 and 2 s and
        // clears the flag after about 3 s; a repeatCount of 0 sets inProgress true and then false
        // at once.
        GlobalScope.launchWithHandler(Dispatchers.Main) {
            mutableInProgress.value = true
            for(i in 0 until repeatCount) {
                imageLoader.forceLoadPreview(cameraId, listener, serverRosterHolder.getLastUpdateTime())
                delay(repeatDelayMs)
            }
            repeating.set(false)
            mutableInProgress.value = false
        }
    }
}
