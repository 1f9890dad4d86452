/*
 * Describes one subscription to face events as Gson reads it from JSON, linking an owner, a face
 * gallery and a subscriber.
 */
package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Every field is nullable, so any key absent from the response becomes null.
 */
data class FaceEventsSubscription(
    @SerializedName("id")
    val id: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("created_at")
    val createdAt: Date?,
    @SerializedName("owner_id")
    val ownerId: String?,
    @SerializedName("face_gallery_id")
    val faceGalleryId: String?,
    @SerializedName("subscriber_id")
    val subscriberId: String?,
    @SerializedName("subscriber_login")
    val subscriberLogin: String?
)
