/*
 * Kinds of face gallery, which Gson reads and writes as the API's lowercase names black, white and
 * external.
 */
package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

/**
 * The kind of a faces gallery: black list, white list, or kept outside the cloud.
 */
enum class FaceGalleryType {
    @SerializedName("black")
    BLACK,

    @SerializedName("white")
    WHITE,

    @SerializedName("external")
    EXTERNAL
}
