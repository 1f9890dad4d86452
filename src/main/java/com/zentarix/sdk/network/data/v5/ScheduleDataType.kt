package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Schedule data types
 * @param mode schedule data type value
 */
enum class ScheduleDataType(val mode: String) {
    /**
     * For each constant, the annotation string, the mode value and the fromString branch must stay
     * identical.
     */
    @SerializedName("interval")
    INTERVAL("interval"),

    @SerializedName("timestamp")
    TIMESTAMP("timestamp");

    /**
     * Matching is exact and case-sensitive. Unknown or empty text throws instead of returning
     * null.
     */
    companion object {
        /**
         * Convert a string to schedule data type
         *
         * @param value string that describes the schedule data type
         * @return converted schedule data type
         * @throws RuntimeException if schedule data type is not supported
         */
        fun fromString(value: String): ScheduleDataType = when (value) {
            "interval" -> INTERVAL
            "timestamp" -> TIMESTAMP
            else -> throw RuntimeException("unknown type $value")
        }
    }
}
