/*
 * Reads the night vision mode entry into a RangeConfig, and builds patches that send a mode's
 * lowercase string.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

class NightVisionMapper(configs: Map<String, CameraConfig>) {
    /**
     * Null when parsing yields nothing or the current value maps to no mode.
     */
    val nightVisionState: RangeConfig<NighVisionMode>? = parseSyncable(configs, NIGHT_VISION_MODE_KEY)?.transformToRangeConfig(::mapToNighVisionMode)

    companion object {
        private const val NIGHT_VISION_MODE_KEY = "night_vision/mode"

        fun createNightVisionPatch(newMode: NighVisionMode): Map<String, Any?> =
            createPatch(NIGHT_VISION_MODE_KEY, newMode.value)
    }
}
