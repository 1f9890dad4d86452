package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * logoUrl and cameraModels are null, not empty, when the JSON omits them.
 */
class CameraVendor(
    val id: String,
    val name: String,
    @SerializedName("popular")
    val isPopular: Boolean,
    // Value of "order" filed is not always exists and in this case it's null.
    val order: Int?,
    @SerializedName("logo_url")
    val logoUrl: String?,
    @SerializedName("models")
    val cameraModels: List<CameraModel>?
)
