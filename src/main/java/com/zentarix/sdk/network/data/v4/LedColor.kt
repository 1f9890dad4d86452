/*
 * Lists LED colors. Gson reads and writes each color by its lowercase name, and the companion
 * looks a color up by that same lowercase value.
 */
package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

enum class LedColor(val value: String) {
    @SerializedName("red") RED("red"),
    @SerializedName("orange") ORANGE("orange"),
    @SerializedName("yellow") YELLOW("yellow"),
    @SerializedName("green") GREEN("green"),
    @SerializedName("blue") BLUE("blue"),
    @SerializedName("indigo") INDIGO("indigo"),
    @SerializedName("violet") VIOLET("violet"),
    @SerializedName("white") WHITE("white"),
    @SerializedName("gray") GRAY("gray");

    companion object {
        /**
         * Built once from all constants and keyed by value, so a lookup is a single map access.
         */
        private val map = values().associateBy { it.value }

        /**
         * Returns null for an unknown string such as "pink", instead of throwing.
         */
        fun valueOf(value: String) = map[value]
    }
}
