/*
 * Ad-aware configuration for a single camera, identified by server id and camera id.
 */
package app.events.ui

internal data class OneCameraAdapterConfiguration(
    val serverId: String,
    val cameraId: Int,
    override val needToShowAds: Boolean
) : AdAwareConfiguration(needToShowAds)
