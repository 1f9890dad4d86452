package com.zentarix.sdk.network.data.v5.cameraconfig.osd

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState

/**
 * Position of the camera name text on the picture.
 */
data class NameDisplayPosition(
    val chosenPosition: OsdPosition,
    val range: OsdPositionRange,
    val state: CameraConfigState
)
