package com.zentarix.sdk.network.data.v4.sensor

import b6.c_2

enum class Led(
    val value: String,
) {

    /** LED lights */
    @c_2("on")
    ON("on"),

    /** LED doesn't lights */
    @c_2("off")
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
