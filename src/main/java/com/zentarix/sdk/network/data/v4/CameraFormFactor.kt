/*
 * Camera form factors; each constant carries its JSON string, used by Gson, toString and the
 * companion lookup.
 */
package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

enum class CameraFormFactor(val value: String) {
    @SerializedName("home")
    HOME("home"),

    @SerializedName("bullet")
    BULLET("bullet"),

    @SerializedName("cupola")
    CUPOLA("cupola");

    override fun toString(): String = value

    companion object {
        private val map = values().associateBy { it.value }
        /**
         * Unknown strings give null rather than throwing.
         */
        fun valueOf(value: String) = map[value]
    }
}
