package com.zentarix.sdk.network.data.v5

import b6.c_2

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState

/**
 * Carries only the config state, with no echo of the patch.
 */
data class UpdateCameraConfigResponse(
    @c_2("state")
    val state: CameraConfigState
)
