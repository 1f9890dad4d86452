package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Plugin config of sound server plugin
 *
 * @param isEnabled Returns true if the plugin is enabled
 * @param sensitivity Returns plugin sensitivity
 */
data class SoundDetector(
    @c_2("enabled")
    val isEnabled: Boolean,
    @c_2("sensitivity")
    val sensitivity: SoundDetectorSensitivity?
)
