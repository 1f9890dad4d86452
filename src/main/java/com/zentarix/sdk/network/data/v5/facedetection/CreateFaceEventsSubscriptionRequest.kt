package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

/**
 * Model with fields required for creating event subscription
 *
 * @property type subscription type
 * @property faceGalleryId id of the face gallery
 * @property subscriberId id of the subscriber
 */
data class CreateFaceEventsSubscriptionRequest(

    @SerializedName("type")
    val type: String = "push_notification",

    @SerializedName("face_gallery_id")
    val faceGalleryId: String,

    @SerializedName("subscriber_id")
    val subscriberId: String
)
