package com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState

/**
 * The motion detection zones of the camera, with the config type and its sync state.
 */
data class MotionDetectorZoneConfig(
    val value: MotionDetectorZone,
    val type: String,
    val state: CameraConfigState
)
