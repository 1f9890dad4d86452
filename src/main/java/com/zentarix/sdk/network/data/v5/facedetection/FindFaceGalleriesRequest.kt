/*
 * Gson request body with an optional FaceGalleryType and optional lists of camera and folder
 * strings.
 */
package com.zentarix.sdk.network.data.v5.facedetection

import com.google.gson.annotations.SerializedName

data class FindFaceGalleriesRequest(
    @SerializedName("type") val type: FaceGalleryType?,
    @SerializedName("cameras") val cameras: List<String>?,
    @SerializedName("folders") val folders: List<String>?
)
