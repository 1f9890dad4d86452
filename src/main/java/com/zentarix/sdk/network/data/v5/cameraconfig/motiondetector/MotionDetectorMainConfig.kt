/*
 * Holds whether the motion detector is enabled, together with that entry's sync state.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState

data class MotionDetectorMainConfig(
    val isEnabled: Boolean,
    val state: CameraConfigState,
)
