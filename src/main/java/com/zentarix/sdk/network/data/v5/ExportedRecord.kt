/*
 * Holds one exported recording as returned in JSON, with the export status, progress and file
 * size. Timestamps arrive as fractional Unix seconds, and the derived getters convert them to
 * whole milliseconds for Long-based time APIs.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

data class ExportedRecord(
    @SerializedName("id") val id: String,
    @SerializedName("camera") val cameraId: String,
    @SerializedName("created_at") val createdAt: Double, // seconds, unix timestamp
    @SerializedName("start_time") val startTime: Double, // seconds, unix timestamp
    @SerializedName("end_time") val endTime: Double, // seconds, unix timestamp
    @SerializedName("status") val status: ExportedRecordStatus,
    @SerializedName("progress") val progress: Int,
    @SerializedName("file_size") val fileSizeInBytes: Long,
    @SerializedName("preview_url") val previewUrl: String?,
    @SerializedName("video_url") val videoUrl: String?,
) {
    /**
     * Multiplies seconds by 1000, then truncates toward zero. For example, 12.3456 s becomes
     * 12345.6, which becomes 12345 ms.
     */
    val createdAtMillis: Long
        get() = (createdAt * TimeUnit.SECONDS.toMillis(1)).toLong()

    /**
     * Uses the same seconds-to-milliseconds truncation as createdAtMillis.
     */
    val endTimeMillis: Long
        get() = (endTime * TimeUnit.SECONDS.toMillis(1)).toLong()

    /**
     * Uses the same seconds-to-milliseconds truncation as createdAtMillis.
     */
    val startTimeMillis: Long
        get() = (startTime * TimeUnit.SECONDS.toMillis(1)).toLong()
}
