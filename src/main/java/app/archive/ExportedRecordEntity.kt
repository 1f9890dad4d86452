/*
 * Holds one exported recording: its id, camera, optional names, creation time, start and end
 * times, status with progress, file size in bytes, and optional preview and video URLs.
 */
package app.archive

import com.zentarix.sdk.network.data.v5.ExportedRecordStatus

data class ExportedRecordEntity(
    val id: String,
    val cameraId: String,
    val cameraName: String?,
    val folderName: String?,
    val createdAt: Long,
    val startTime: Long,
    val endTime: Long,
    val status: ExportedRecordStatus,
    val progress: Int,
    val fileSizeInBytes: Long,
    val previewUrl: String?,
    val videoUrl: String?,
)
