package com.zentarix.sdk.network.data.v4

import b6.c_2
import java.util.Date

data class SharedEvent(
    @c_2("token") val token: String,
    @c_2("page") val pageUrl: String,
    @c_2("name") val name: String,
    @c_2("description") val description: String,
    @c_2("source.server:source.camera") val cameraId: String?,
    @c_2("clip") val clipUrl: String,
    @c_2("preview") val previewUrl: String,
    @c_2("source.id") val id: String?,
    @c_2("source.type") val type: String?,
    @c_2("source.time") val timestamp: Date?
) : Comparable<SharedEvent> {
    /**
     * Sorts newest first: a later timestamp comes before an earlier one, and a missing timestamp
     * counts as 0, so it sorts after dated events.
     */
    override fun compareTo(other: SharedEvent): Int {
        return if (timestamp != other.timestamp) {
            val time = timestamp?.time ?: 0L
            val otherTime = other.timestamp?.time ?: 0L
            if (time < otherTime) 1 else -1
        } else 0
    }
}
