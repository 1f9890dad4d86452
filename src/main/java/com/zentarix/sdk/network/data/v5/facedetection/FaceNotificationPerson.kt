/*
 * Identifies the person in a face notification by id, name and image URL.
 */
package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

data class FaceNotificationPerson(
        val id: String,
        val name: String,
        @SerializedName("image_url")
        val imageUrl: String
)
