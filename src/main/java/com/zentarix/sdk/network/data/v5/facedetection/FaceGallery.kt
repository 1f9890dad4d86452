package com.zentarix.sdk.network.data.v5.facedetection

import android.graphics.Color
import b6.c_2

data class FaceGallery(
        @c_2("id")
        val id: String?,
        @c_2("name")
        val name: String?,
        @c_2("owner_id")
        val ownerId: String?,
        @c_2("cameras")
        val cameras: List<String>?,
        @c_2("folders")
        val folders: List<Any>?,
        @c_2("color")
        val rawColor: String?,
        @c_2("created_at")
        val createdAt: Int?,
        @c_2("updated_at")
        val updatedAt: Int?,
        @c_2("allow_search")
        val allowSearch: Boolean?,
        @c_2("allow_auto_update")
        val allowAutoUpdate: Boolean?,
        @c_2("face_recognition_engine_id")
        val faceRecognitionEngineId: String?,
        @c_2("type")
        val type: FaceGalleryType?,
        @c_2("faces_count")
        val facesCount: Int?
) {
    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, so only a null
     * rawColor yields null; a bad value is not turned into null.
     */
    fun fetchColor(): Int? = rawColor?.let { Color.parseColor(it) }
}
