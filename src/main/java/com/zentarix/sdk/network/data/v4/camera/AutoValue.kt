/*
 * Wire values of a three-state switch; toString gives the wire name, so string interpolation sends
 * on, off or auto.
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/**
 * A three-state switch of the roster: on, off, or left to the server.
 */
enum class AutoValue(val value: String) {
    @SerializedName("on")
    ON("on"),

    @SerializedName("off")
    OFF("off"),

    @SerializedName("auto")
    AUTO("auto");

    override fun toString(): String = value
}
