package com.zentarix.sdk.network.data.v5.facedetection

import b6.c_2
import java.util.Date

/**
 * Every field is nullable, so callers must handle any of them being absent.
 */
data class FaceEventsSubscription(
    @c_2("id")
    val id: String?,
    @c_2("type")
    val type: String?,
    @c_2("created_at")
    val createdAt: Date?,
    @c_2("owner_id")
    val ownerId: String?,
    @c_2("face_gallery_id")
    val faceGalleryId: String?,
    @c_2("subscriber_id")
    val subscriberId: String?,
    @c_2("subscriber_login")
    val subscriberLogin: String?
)
