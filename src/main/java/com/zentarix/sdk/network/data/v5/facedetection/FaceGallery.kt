/*
 * Holds one face gallery as Gson reads it from the API's JSON, with every field nullable because
 * any key may be missing. The color arrives as text and is turned into an Android color int only
 * when asked for.
 */
package com.zentarix.sdk.network.data.v5.facedetection

import android.graphics.Color
import com.google.gson.annotations.SerializedName

data class FaceGallery(
        @SerializedName("id")
        val id: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("owner_id")
        val ownerId: String?,
        @SerializedName("cameras")
        val cameras: List<String>?,
        @SerializedName("folders")
        val folders: List<Any>?,
        @SerializedName("color")
        val rawColor: String?,
        @SerializedName("created_at")
        val createdAt: Int?,
        @SerializedName("updated_at")
        val updatedAt: Int?,
        @SerializedName("allow_search")
        val allowSearch: Boolean?,
        @SerializedName("allow_auto_update")
        val allowAutoUpdate: Boolean?,
        @SerializedName("face_recognition_engine_id")
        val faceRecognitionEngineId: String?,
        @SerializedName("type")
        val type: FaceGalleryType?,
        @SerializedName("faces_count")
        val facesCount: Int?
) {
    /**
     * Parses again on each call and returns null when no color was sent; Color.parseColor throws
     * IllegalArgumentException for text it cannot read, while "#FF0000" gives 0xFFFF0000.
     */
    fun fetchColor(): Int? = rawColor?.let { Color.parseColor(it) }
}
