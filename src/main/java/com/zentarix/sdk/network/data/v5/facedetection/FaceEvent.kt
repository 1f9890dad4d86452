/*
 * Holds one face event from the V5 API as Gson reads it from JSON, with SerializedName mapping
 * snake_case keys onto the properties. Every field is nullable, so a key missing from the response
 * leaves that property null. The two image maps keep the String keys they arrive with, and two
 * getters expose them re-keyed by Int.
 */
package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Универсальный класс, описывающий "событие" с лицом, полученное по API V5.
 */
data class FaceEvent(
    val id: String?,
    @SerializedName("track_start")
    val trackStart: Date?,
    @SerializedName("track_end")
    val trackEnd: Date?,
    @SerializedName("face_id")
    val faceId: String?,
    @SerializedName("owner_id")
    val ownerId: String?,
    @SerializedName("camera_id")
    val cameraId: String?,
    @SerializedName("face_gallery_id")
    val faceGalleryId: String?,
    @SerializedName("images")
    val rawImages: Map<String, PhotoThumbnail>?,
    @SerializedName("decision")
    val decision: String?,
    @SerializedName("decision_meta")
    val decisionMeta: Any?,
    @SerializedName("biometric_info")
    val biometricInfo: Any?,
    @SerializedName("confidence_percent")
    val confidencePercent: Float?,
    @SerializedName("matched_image")
    val rawMatchedImage: Map<String, PhotoThumbnail>?,
    @SerializedName("page_marker")
    val pageMarker: String?
) {

    /**
     * Computed on every read and not cached: the String-keyed rawImages map goes through
     * fetchThumbnails to produce Int keys.
     */
    val imagesMap: Map<Int, PhotoThumbnail>
        get() = rawImages.fetchThumbnails()

    /**
     * Applies the same conversion as imagesMap, but to rawMatchedImage.
     */
    val matchedImagesMap: Map<Int, PhotoThumbnail>
        get() = rawMatchedImage.fetchThumbnails()
}
