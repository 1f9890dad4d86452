package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Comment about person
 */
data class FaceComment(
    val id: String?,
    val author: String?,
    @SerializedName("created_at")
    val createdAt: Date?,
    val text: String?
)
