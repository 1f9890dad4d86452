package app.events.ui

internal sealed class AdAwareConfiguration(
    private val showAds: Boolean
) {
    /**
     * Subclasses supply the value, as OneCameraAdapterConfiguration does.
     */
    abstract val needToShowAds: Boolean
}
