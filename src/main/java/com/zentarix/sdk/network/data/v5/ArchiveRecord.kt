/*
 * Describes one archive record's time span and type code, decoded from JSON.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

import java.util.Date

data class ArchiveRecord(
    @SerializedName("start_time") val startTime: Date,
    val duration: Long,
    private val type: Int,
    @SerializedName("playback_allowed") val playbackAllowed: Boolean
) {

    fun getType(): ArchiveRecordType? {
        return ArchiveRecordType.valueOf(type)
    }

    /**
     * The span is half-open: with start 1000 and duration 500, time 1000 is inside and 1500 is
     * not.
     */
    fun contains(time: Long): Boolean {
        return time >= startTime.time && time < endTime()
    }

    fun endTime(): Long {
        return startTime.time + duration
    }
}
