package com.zentarix.sdk.network.data.v5.facedetection

import b6.c_2
import java.util.Date

/**
 * Every field is nullable, so callers must handle any part missing.
 */
data class FaceNotification(
        val type: String?,
        val event: String?,
        val time: Date?,
        val person: FaceNotificationPerson?,
        @c_2("camera_name")
        val cameraName: String?,
        @c_2("event_image_url")
        val eventImageUrl: String?,
        @c_2("face_gallery")
        val faceGallery: NotificationFaceGallery?
)
