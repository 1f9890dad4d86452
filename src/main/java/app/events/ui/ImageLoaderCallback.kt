/*
 * Turns PreviewListener events into calls on an EventPreviewHelper, tagging each call with the
 * subclass's loaderType. The helper is held weakly, so results that arrive after it has been
 * collected are dropped.
 */
package app.events.ui

import app.cache.CacheEntry
import app.preview.PreviewListener
import com.zentarix.client.ui.events.EventPreviewHelper
import com.zentarix.client.ui.events.LoaderType
import java.lang.ref.WeakReference

internal abstract class ImageLoaderCallback(
    loader: EventPreviewHelper
) : PreviewListener {

    private val loaderRef: WeakReference<EventPreviewHelper> = WeakReference(loader)

    abstract val loaderType: LoaderType

    override fun onStarted(source: PreviewListener.LoadSource?, url: String?) {
        // do nothing
    }

    override fun onFailed(source: PreviewListener.LoadSource?, url: String?) {
        // Only network failures are reported; failures from other sources are ignored.
        if (source == PreviewListener.LoadSource.NETWORK) {
            loaderRef.get()?.onPreviewLoadFailed(url, loaderType)
        }
    }

    override fun onLoaded(entry: CacheEntry?, path: String?, source: PreviewListener.LoadSource?) {
        val bitmap = entry?.bitmap
        // A loaded entry without a bitmap is reported as a failure.
        if (bitmap == null) {
            loaderRef.get()?.onPreviewLoadFailed(path, loaderType)
        } else {
            loaderRef.get()?.onPreviewLoaded(path, bitmap, loaderType)
        }
    }
}
