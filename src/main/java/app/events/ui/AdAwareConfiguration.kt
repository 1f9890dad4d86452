/*
 * Sealed base for configurations that carry an ad flag and an ad-display decision.
 */
package app.events.ui

sealed class AdAwareConfiguration(
    val showAds: Boolean
) {
    abstract val needToShowAds: Boolean
}
