package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * Sound detector.
 *
 * @param [sensitivity] Sensitivity of sound detection - See [SoundDetectorSensitivity]. Check [isEnabled]
 */
data class SoundDetector(
    @SerializedName("enabled")
    val isEnabled: Boolean,
    val sensitivity: SoundDetectorSensitivity,
)
