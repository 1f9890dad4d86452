/*
 * Recording modes with their API names; SerializedName maps JSON to constants for Gson, and
 * toString returns modeName, so string-built requests send "on_schedule" for ON_SCHEDULE.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * How the cloud records a camera; modeName is the value the API takes and sends.
 */
enum class CloudArchiveMode(val modeName: String) {
    @SerializedName("off")
    OFF("off"),

    @SerializedName("manual_only")
    MANUAL_ONLY("manual_only"),

    @SerializedName("detection")
    DETECTION("detection"),

    @SerializedName("continuous")
    CONTINUOUS("continuous"),

    @SerializedName("sync_local")
    SYNC_LOCAL("sync_local"),

    @SerializedName("on_schedule")
    ON_SCHEDULE("on_schedule");

    override fun toString(): String = modeName
}
