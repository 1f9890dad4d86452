/*
 * Holds one shared event as Gson reads it from JSON, with optional source fields, and orders
 * events by source time, newest first.
 */
package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName
import java.util.Date

data class SharedEvent(
    @SerializedName("token") val token: String,
    @SerializedName("page") val pageUrl: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("source.server:source.camera") val cameraId: String?,
    @SerializedName("clip") val clipUrl: String,
    @SerializedName("preview") val previewUrl: String,
    @SerializedName("source.id") val id: String?,
    @SerializedName("source.type") val type: String?,
    @SerializedName("source.time") val timestamp: Date?
) : Comparable<SharedEvent> {
    override fun compareTo(other: SharedEvent): Int {
        // With this at 2000 ms and other at 1000 ms the result is -1, so this comes first; a null
        // time counts as 0.
        return if (timestamp != other.timestamp) {
            val time = timestamp?.time ?: 0L
            val otherTime = other.timestamp?.time ?: 0L
            if (time < otherTime) 1 else -1
        } else 0
    }
}
