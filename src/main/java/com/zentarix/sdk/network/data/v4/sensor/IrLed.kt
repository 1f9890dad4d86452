/*
 * Wire values of the IR light mode; toString returns the wire name, so interpolated requests send
 * off, on or auto.
 */
package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * Mode of the infrared light of the v4 IR LED plugin.
 */
enum class IrLed(val value: String) {
    @SerializedName("off")
    OFF("off"),

    @SerializedName("on")
    ON("on"),

    @SerializedName("auto")
    AUTO("auto");

    override fun toString() = value
}
