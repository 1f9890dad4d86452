package com.zentarix.sdk.network.data.v4

import b6.c_2
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes

/**
 * The grantee is addressed by email, and rights lists the granted permission types.
 */
data class ShareCameraRequest(
    @c_2("server") val serverId: String,
    @c_2("camera") val cameraId: Int,
    @c_2("email") val granteeName: String,
    @c_2("rights") val permission: List<CameraPermissionTypes>
)
