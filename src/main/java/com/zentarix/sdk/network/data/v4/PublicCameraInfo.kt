package com.zentarix.sdk.network.data.v4

import b6.c_2

/**
 * Only display names and frame size, with no server or camera ids.
 */
data class PublicCameraInfo(
    @c_2("server_name") val serverName: String,
    @c_2("camera_name") val cameraName: String,
    val width: Int,
    val height: Int
)
