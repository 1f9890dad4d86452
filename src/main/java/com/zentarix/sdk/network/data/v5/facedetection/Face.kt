package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Face model used for face detection
 * @property id unique id of the face
 * @property faceGalleryId id of the face gallery the face belongs to
 * @property ownerId id of the face's owner
 * @property createdAt date of face creation
 * @property updatedAt date of the last face update
 * @property person information about face
 * @property description short information about person
 * @property comments comments about person
 * @property photos person images
 *
 */
data class Face(
    val id: String?,

    @SerializedName("face_gallery_id")
    val faceGalleryId: String?,

    @SerializedName("owner_id")
    val ownerId: String?,

    @SerializedName("created_at")
    val createdAt: Date?,

    @SerializedName("updated_at")
    val updatedAt: Date?,

    val person: String?,

    val description: String?,

    val comments: List<FaceComment>? = null,

    val photos: List<FacePhoto>? = null
)
