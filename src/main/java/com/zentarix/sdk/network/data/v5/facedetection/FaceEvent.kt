package com.zentarix.sdk.network.data.v5.facedetection

import b6.c_2
import java.util.Date

/**
 * Универсальный класс, описывающий "событие" с лицом, полученное по API V5.
 */
data class FaceEvent(
    val id: String?,
    @c_2("track_start")
    val trackStart: Date?,
    @c_2("track_end")
    val trackEnd: Date?,
    @c_2("face_id")
    val faceId: String?,
    @c_2("owner_id")
    val ownerId: String?,
    @c_2("camera_id")
    val cameraId: String?,
    @c_2("face_gallery_id")
    val faceGalleryId: String?,
    @c_2("images")
    val rawImages: Map<String, PhotoThumbnail>?,
    @c_2("decision")
    val decision: String?,
    @c_2("decision_meta")
    val decisionMeta: Any?,
    @c_2("biometric_info")
    val biometricInfo: Any?,
    @c_2("confidence_percent")
    val confidencePercent: Float?,
    @c_2("matched_image")
    val rawMatchedImage: Map<String, PhotoThumbnail>?,
    @c_2("page_marker")
    val pageMarker: String?
) {

    /**
     * Recomputed from rawImages by fetchThumbnails on every read and never stored, so keep the
     * result in a local when using it more than once.
     */
    val imagesMap: Map<Int, PhotoThumbnail>
        get() = fetchThumbnails(rawImages)

    /**
     * Same as imagesMap, but built from rawMatchedImage.
     */
    val matchedImagesMap: Map<Int, PhotoThumbnail>
        get() = fetchThumbnails(rawMatchedImage)
}
