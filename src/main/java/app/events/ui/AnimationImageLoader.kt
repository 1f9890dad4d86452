/*
 * A preview callback that reports results to its helper, tagged as the animation loader.
 */
package app.events.ui

import com.zentarix.client.ui.events.EventPreviewHelper
import com.zentarix.client.ui.events.LoaderType

internal class AnimationImageLoader(loader: EventPreviewHelper) : ImageLoaderCallback(loader) {

    override val loaderType = LoaderType.ANIMATION_LOADER
}
