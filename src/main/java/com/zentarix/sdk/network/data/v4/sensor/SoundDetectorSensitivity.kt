/*
 * Five sound-detection sensitivity levels, each coded 0 to 4; Gson maps the JSON strings "0" to
 * "4" to these constants, and fromInt resolves integer codes through a lookup map.
 */
package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * Sensitivity of sound detection.
 */
enum class SoundDetectorSensitivity(val value: Int) {

    /** Zero percent. */
    @SerializedName("0")
    SOUND_DETECTOR_SENSITIVITY_0_PERCENT(0),

    /** 25 percent. */
    @SerializedName("1")
    SOUND_DETECTOR_SENSITIVITY_25_PERCENT(1),

    /** 50 percent. */
    @SerializedName("2")
    SOUND_DETECTOR_SENSITIVITY_50_PERCENT(2),

    /** 75 percent. */
    @SerializedName("3")
    SOUND_DETECTOR_SENSITIVITY_75_PERCENT(3),

    /** 100 percent. */
    @SerializedName("4")
    SOUND_DETECTOR_SENSITIVITY_100_PERCENT(4),
    ;

    /**
     * Prints the integer code, so the 50 percent level gives "2", the same text as its JSON name.
     */
    override fun toString(): String = value.toString()

    companion object {

        // Keyed by value, so fromInt(3) gives the 75 percent level, and any code outside 0..4
        // gives null.
        private val valueMap = SoundDetectorSensitivity.values().associateBy(SoundDetectorSensitivity::value)

        /**
         * Converts [Int] value to [SoundDetectorSensitivity].
         */
        @JvmStatic
        fun fromInt(value: Int): SoundDetectorSensitivity? = valueMap[value]
    }
}
