package com.zentarix.sdk.network.data.v5.facedetection

import b6.c_2

/**
 * Unlike the other models here, all three fields are non-nullable.
 */
data class FaceNotificationPerson(
        val id: String,
        val name: String,
        @c_2("image_url")
        val imageUrl: String
)
