package com.zentarix.client.ui.facerecognition.notification.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * "person": {
 *     "id": "100-zzz",
 *     "name": "Person Name",
 *     "image_url": "http://domain/path/ava.jpg",
 * }
 */
@Keep
data class FaceNotificationPerson(
    val id: String?,
    val name: String?,
    @SerializedName("image_url")
    val imageUrl: String?,
    @SerializedName("external_link")
    val url: String?,
    val description: String?
)
