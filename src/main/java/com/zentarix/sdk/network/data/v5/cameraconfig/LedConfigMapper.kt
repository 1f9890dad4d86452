package com.zentarix.sdk.network.data.v5.cameraconfig

/**
 * Mapper to extract [CameraBooleanConfig] from the general [CameraConfig] data
 * returned by /syncable responses.
 */
class LedConfigMapper(configs: Map<String, CameraConfig>) {

    /**
     * Null when the entry is missing or its value is not a Boolean.
     */
    val ledConfig = parseSyncable(configs, LED_ENABLED_KEY).asCameraBooleanConfig()

    companion object {
        // This one key is used both for reading the LED state and for building the patch, so
        // renaming it changes both.
        private const val LED_ENABLED_KEY = "led/enabled"

        /**
         * Constructs config patch data to be sent to /syncable server endpoint to update LED
         * enable state (on or off).
         *
         * @param value whether LED should be enabled
         * @return patch map
         */
        fun createEnablePatch(value: Boolean): Map<String, Any?> =
            createPatch(LED_ENABLED_KEY, value)
    }
}
