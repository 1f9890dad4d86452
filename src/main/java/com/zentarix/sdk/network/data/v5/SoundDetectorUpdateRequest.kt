package com.zentarix.sdk.network.data.v5

/**
 * Updates sound plugin
 *
 * @param sensitivity new plugin sensitivity
 * @constructor Create [SoundDetectorUpdateRequest]
 */
class SoundDetectorUpdateRequest(sensitivity: SoundDetector) :
    PluginUpdateRequest(
        plugin = "sound_detector",
        newValues = mapOf(
            "enabled" to sensitivity.isEnabled,
            "sensitivity" to sensitivity.sensitivity?.toString()
        )
    )
