/*
 * Describes one stored face photo with its URL, creation time and thumbnails, which the JSON keys
 * by strings.
 */
package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName
import java.util.Date

data class FacePhoto(
        val id: String?,
        @SerializedName("created_at")
        val createdAt: Date?,
        @SerializedName("thumbnails")
        val rawThumbnails: Map<String, PhotoThumbnail>?,
        val url: String?
) {
    /**
     * Rebuilt from rawThumbnails on every read, so the Int-keyed map is never stored.
     */
    val thumbnailsMap: Map<Int, PhotoThumbnail>? get() = rawThumbnails.fetchThumbnails()
}
