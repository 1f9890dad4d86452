/*
 * Forms the body of a face-event search, limiting the result count and the newer_than and
 * older_than bounds, optionally by gallery type. With Gson's default settings, null fields are
 * left out of the JSON.
 */
package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

data class FindFaceEventsRequest(
        @SerializedName("limit")
        val limit: Int?,
        @SerializedName("newer_than")
        val newerThan: String?,
        @SerializedName("older_than")
        val olderThan: String?,
        @SerializedName("face_gallery_type")
        val faceGalleryType: FaceGalleryType?
)
