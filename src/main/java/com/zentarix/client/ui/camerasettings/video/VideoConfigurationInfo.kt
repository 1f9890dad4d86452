/*
 * Combines an overall syncing flag with optional main and sub stream details.
 */
package com.zentarix.client.ui.camerasettings.video

data class VideoConfigurationInfo(
    val isSyncing: Boolean,
    val mainStreamInfo: StreamInfo?,
    val subStreamInfo: StreamInfo?
)
