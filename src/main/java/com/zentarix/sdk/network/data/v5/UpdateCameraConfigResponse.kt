/*
 * Gson response that wraps the camera config state returned by a config update.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState

data class UpdateCameraConfigResponse(
    @SerializedName("state")
    val state: CameraConfigState
)
