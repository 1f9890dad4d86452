package com.zentarix.sdk.network.data.v5.cameraconfig

/**
 * Mapper to extract sound detector exposed config data from the general
 * [CameraConfig] data returned by /syncable responses.
 */
class SoundDetectorConfigMapper(
    configs: Map<String, CameraConfig>,
) {
    /**
     * Null when the entry is missing or its value is not a Boolean.
     */
    val soundDetectorEnabledConfig = parseSyncable(configs, SOUND_DETECTOR_ENABLED_KEY).asCameraBooleanConfig()
    /**
     * Null unless the value and at least two range entries convert to Int.
     */
    val soundDetectorRangeConfig = parseSyncable(configs, SOUND_DETECTOR_SENSITIVITY_KEY).asPointInIntRange()

    companion object {
        private const val SOUND_DETECTOR_ENABLED_KEY = "sound_detection/enabled"
        private const val SOUND_DETECTOR_SENSITIVITY_KEY = "sound_detection/sensitivity"

        // Writes under the same key that soundDetectorEnabledConfig reads.
        fun createSoundDetectorEnabledPatch(value: Boolean): Map<String, Any?> =
            createPatch(SOUND_DETECTOR_ENABLED_KEY, value)

        /**
         * Constructs config patch data to be sent to /syncable server endpoint to update sound detector
         * sensitivity level.
         *
         * @param value new sensitivity value
         * @return patch map to send
         */
        fun createSoundDetectorSensitivityPatch(value: Int): Map<String, Any?> =
            createPatch(SOUND_DETECTOR_SENSITIVITY_KEY, value)
    }

}
