/*
 * A preview callback that reports results to its helper, tagged as the static loader.
 */
package app.events.ui

import com.zentarix.client.ui.events.EventPreviewHelper
import com.zentarix.client.ui.events.LoaderType

internal class StaticImageLoader(loader: EventPreviewHelper) : ImageLoaderCallback(loader) {

    override val loaderType = LoaderType.STATIC_LOADER
}
