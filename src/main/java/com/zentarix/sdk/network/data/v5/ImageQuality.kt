/*
 * Image quality levels, each serialized by Gson as its number in text ("0", "1", "2") and
 * convertible to and from a plain Int.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

enum class ImageQuality(val value: Int) {

    @SerializedName("0")
    LOW(0),

    @SerializedName("1")
    MEDIUM(1),

    @SerializedName("2")
    HIGH(2);

    /**
     * Printing a level gives its number, so HIGH prints as "2".
     */
    override fun toString(): String {
        return value.toString()
    }

    companion object {

        /**
         * The lookup map is built once from all entries, so fromInt(1) returns MEDIUM and an
         * unknown number such as 5 returns null.
         */
        private val valueMap = values().associateBy(ImageQuality::value)

        @JvmStatic
        fun fromInt(value: Int): ImageQuality? = valueMap[value]

    }
}
