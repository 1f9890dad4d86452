/*
 * Maps sound detector sensitivity levels between Gson names and the integers 0 to 4.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Values of sound detector sensitivity
 *
 * @param value integer value of sound sensitivity
 * @constructor Create [SoundDetectorSensitivity]
 */
enum class SoundDetectorSensitivity(val value: Int) {
    /**
     * Gson reads both "0" and "0.0" as the lowest level, while the other levels accept only their
     * decimal name.
     */
    @SerializedName(alternate = ["0.0"], value = "0")
    SOUND_DETECTOR_SENSITIVITY_0_PERCENT(value = 0),

    @SerializedName("1.0")
    SOUND_DETECTOR_SENSITIVITY_25_PERCENT(value = 1),

    @SerializedName("2.0")
    SOUND_DETECTOR_SENSITIVITY_50_PERCENT(value = 2),

    @SerializedName("3.0")
    SOUND_DETECTOR_SENSITIVITY_75_PERCENT(value = 3),

    @SerializedName("4.0")
    SOUND_DETECTOR_SENSITIVITY_100_PERCENT(value = 4);

    /**
     * Prints the bare integer, e.g. the 50 percent level gives "2" rather than its Gson name
     * "2.0".
     */
    override fun toString(): String = value.toString()

    companion object {
        private val valueMap = SoundDetectorSensitivity.values().associateBy(SoundDetectorSensitivity::value)

        // Returns null for any integer outside 0 to 4, e.g. fromInt(5).
        @JvmStatic
        fun fromInt(value: Int) = valueMap[value]
    }
}
