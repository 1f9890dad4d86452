package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Plugin config of sound server plugin
 *
 * @param isEnabled Returns true if the plugin is enabled
 * @param sensitivity Returns plugin sensitivity
 */
data class SoundDetector(
    @SerializedName("enabled")
    val isEnabled: Boolean,
    @SerializedName("sensitivity")
    val sensitivity: SoundDetectorSensitivity?
)
