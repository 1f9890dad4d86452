/*
 * Request body naming the phone number and camera to share, plus the permissions granted, whose
 * JSON key is its own property name.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes

data class ShareByPhoneRequest(
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("camera_id") val cameraId: String,
    val permissions: List<CameraPermissionTypes>
)
