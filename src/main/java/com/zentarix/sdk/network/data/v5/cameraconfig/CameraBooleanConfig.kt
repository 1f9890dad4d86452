package com.zentarix.sdk.network.data.v5.cameraconfig

/**
 * Assisting class used for conveying simple camera config states, involving only two value options.
 */
data class CameraBooleanConfig(
    val isEnabled: Boolean,
    val state: CameraConfigState
)
