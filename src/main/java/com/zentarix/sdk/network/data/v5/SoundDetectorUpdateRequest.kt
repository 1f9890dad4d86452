package com.zentarix.sdk.network.data.v5

/**
 * Updates sound plugin
 *
 * @param sensitivity new plugin sensitivity
 * @constructor Create [SoundDetectorUpdateRequest]
 */
class SoundDetectorUpdateRequest(sensitivity: SoundDetector) :
    PluginUpdateRequest(
        pluginName = "sound_detector",
        data = mapOf(
            "enabled" to sensitivity.isEnabled,
            "sensitivity" to sensitivity.sensitivity.toString()
        )
    )
