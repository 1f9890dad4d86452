package com.zentarix.sdk.network.data.v5.cameraconfig.osd

/**
 * Where an OSD text stands on the picture, in the camera's grid units.
 */
data class OsdPosition(val x: Int, val y: Int)
