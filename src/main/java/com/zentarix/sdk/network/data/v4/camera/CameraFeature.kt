/*
 * Wire names of server functions: SerializedName maps each JSON string to its constant when Gson
 * reads, and toString returns that same string, e.g. PTZ gives "ptz".
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/**
 * A function a server reports in its info ("functions"); unknown names read as null.
 */
enum class CameraFeature(val value: String) {
    @SerializedName("archive_recording")
    ARCHIVE_RECORDING("archive_recording"),

    @SerializedName("ptz")
    PTZ("ptz"),

    @SerializedName("push_to_talk_realtime")
    PUSH_TO_TALK_REALTIME("push_to_talk_realtime"),

    @SerializedName("speed_up_playback")
    SPEED_UP_PLAYBACK("speed_up_playback");

    override fun toString(): String = value
}
