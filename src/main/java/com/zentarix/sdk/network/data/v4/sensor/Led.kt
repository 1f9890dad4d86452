package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

enum class Led(
    val value: String,
) {

    /** LED lights */
    @SerializedName("on")
    ON("on"),

    /** LED doesn't lights */
    @SerializedName("off")
    OFF("off"),
    ;

    /**
     * Converts [Led] to boolean value.
     *
     * @return `true` if [this] equals to [ON].
     */
    fun toBoolean(): Boolean = this == ON

    /**
     * Returns the value string, "on" or "off", not the constant name.
     */
    override fun toString(): String = value
}
