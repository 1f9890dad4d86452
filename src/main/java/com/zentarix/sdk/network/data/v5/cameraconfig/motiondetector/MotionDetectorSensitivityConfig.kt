/*
 * Holds the sensitivity with its bounds, step and sync state. The mapper builds one only when
 * value lies within minimum..maximum.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState

data class MotionDetectorSensitivityConfig(
    val value: Int,
    val minimum: Int,
    val maximum: Int,
    val step: Int,
    val state: CameraConfigState,
)
