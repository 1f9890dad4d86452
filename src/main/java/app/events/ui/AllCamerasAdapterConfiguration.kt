package app.events.ui

/** The events list of all cameras. */
internal data class AllCamerasAdapterConfiguration(
    override val needToShowAds: Boolean
) : AdAwareConfiguration(needToShowAds)
