package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Recording schedule modes
 * @param mode recording schedule mode value
 */
enum class RecordingScheduleMode(val mode: String) {
    /**
     * For each constant, the annotation string, the mode value and the fromString branch must stay
     * identical.
     */
    @SerializedName("off")
    OFF("off"),

    @SerializedName("detection")
    DETECTION("detection"),

    @SerializedName("continuous")
    CONTINUOUS("continuous"),

    @SerializedName("manual_only")
    MANUAL_ONLY("manual_only");

    /**
     * The match is exact and case-sensitive. Any other text, such as "Off" or an empty string,
     * throws.
     */
    companion object {
        /**
         * Convert a string to recording schedule mode
         *
         * @param value string that describes the recording schedule mode
         * @return converted recording schedule mode
         * @throws RuntimeException if recording schedule mode is not supported
         */
        fun fromString(value: String): RecordingScheduleMode = when (value) {
            "off" -> OFF
            "detection" -> DETECTION
            "continuous" -> CONTINUOUS
            "manual_only" -> MANUAL_ONLY
            else -> throw RuntimeException("unknown type $value")
        }
    }
}
