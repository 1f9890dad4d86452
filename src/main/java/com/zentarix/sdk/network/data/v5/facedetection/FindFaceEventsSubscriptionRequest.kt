/*
 * Holds four nullable values. Gson writes each one under the snake_case key given in its
 * annotation.
 */
package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

data class FindFaceEventsSubscriptionRequest(
    @SerializedName("face_gallery_id") val faceGalleryId: String?,
    @SerializedName("subscriber_id") val subscriberId: String?,
    @SerializedName("limit") val limit: Int?,
    @SerializedName("page_marker") val pageMarker: String?
)
