/*
 * Lists the device kinds that Gson maps from their lowercase JSON strings, with each constant also
 * holding that same string in value.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

enum class DeviceType(val value:String) {
    @SerializedName("desktop")
    DESKTOP("desktop"),

    @SerializedName("camera")
    CAMERA("camera"),

    @SerializedName("dvr")
    DVR("dvr"),

    @SerializedName("doorbell")
    DOORBELL("doorbell"),

    @SerializedName("bridge")
    BRIDGE("bridge"),

    /**
     * Gson maps only the exact string "unknown" here and does not turn other unrecognised strings
     * into this constant.
     */
    @SerializedName("unknown")
    UNKNOWN("unknown"),
}
