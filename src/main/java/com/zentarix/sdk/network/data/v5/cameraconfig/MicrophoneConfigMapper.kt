package com.zentarix.sdk.network.data.v5.cameraconfig

/**
 * Mapper to extract microphone exposed config data from the general
 * [CameraConfig] data returned by /syncable responses.
 */
class MicrophoneConfigMapper(configs: Map<String, CameraConfig>) {

    /**
     * Null unless the value is a Boolean.
     */
    val microphoneEnabledConfig = parseSyncable(configs, MICROPHONE_ENABLED_KEY).asCameraBooleanConfig()
    /**
     * Null unless the value and at least two range entries convert to Int; a third range entry
     * becomes the granularity.
     */
    val microphoneSensitivityConfig = parseSyncable(configs, MICROPHONE_SENSITIVITY_KEY).asPointInIntRange()

    companion object {
        // These keys serve both parsing and patching, so a read and its matching write always
        // target the same entry.
        private const val MICROPHONE_ENABLED_KEY = "microphone/enabled"
        private const val MICROPHONE_SENSITIVITY_KEY = "microphone/sensitivity"

        /**
         * Constructs config patch data to be sent to /syncable server endpoint to update microphone
         * enable state (on or off).
         *
         * @param value whether microphone should be enabled
         * @return patch map to send
         */
        fun createMicrophoneEnabledPatch(value: Boolean): Map<String, Any?> =
            createPatch(MICROPHONE_ENABLED_KEY, value)

        /**
         * Constructs config patch data to be sent to /syncable server endpoint to update microphone
         * sensitivity level.
         *
         * @param value new sensitivity value
         * @return patch map to send
         */
        fun createMicrophoneSensitivityPatch(value: Int): Map<String, Any?> =
            createPatch(MICROPHONE_SENSITIVITY_KEY, value)
    }

}
