package com.zentarix.sdk.network.data.v5.facedetection

import b6.c_2
import java.util.Date

data class FacePhoto(
        val id: String?,
        @c_2("created_at")
        val createdAt: Date?,
        @c_2("thumbnails")
        val rawThumbnails: Map<String, PhotoThumbnail>?,
        val url: String?
) {
    /**
     * This has no backing field, so rawThumbnails is converted again on every access.
     */
    val thumbnailsMap: Map<Int, PhotoThumbnail>? get() = fetchThumbnails(rawThumbnails)
}
