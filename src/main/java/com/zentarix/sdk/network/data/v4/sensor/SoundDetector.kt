package com.zentarix.sdk.network.data.v4.sensor

import b6.c_2

/**
 * Sound detector.
 *
 * @param [sensitivity] Sensitivity of sound detection - See [SoundDetectorSensitivity]. Check [isEnabled]
 */
data class SoundDetector(
    @c_2("enabled")
    val isEnabled: Boolean,
    val sensitivity: SoundDetectorSensitivity,
)
