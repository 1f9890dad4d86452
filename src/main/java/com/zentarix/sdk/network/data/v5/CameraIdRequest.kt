package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Open so request subclasses can add fields; cameraId serializes as camera_id.
 */
internal open class CameraIdRequest(
    @c_2("camera_id") open val cameraId: String
)
