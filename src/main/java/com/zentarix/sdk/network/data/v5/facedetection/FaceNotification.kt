/*
 * Carries one face-recognition event for a notification: the person matched, the camera name, the
 * time, the event image URL and gallery details. Fields without @SerializedName use their own
 * names as JSON keys.
 */
package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName
import java.util.Date

data class FaceNotification(
        val type: String?,
        val event: String?,
        val time: Date?,
        val person: FaceNotificationPerson?,
        @SerializedName("camera_name")
        val cameraName: String?,
        @SerializedName("event_image_url")
        val eventImageUrl: String?,
        @SerializedName("face_gallery")
        val faceGallery: NotificationFaceGallery?
)
