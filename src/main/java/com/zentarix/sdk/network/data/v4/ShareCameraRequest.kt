/*
 * Describes sharing one camera with a grantee. Gson writes the grantee name under "email" and the
 * permission types under "rights".
 */
package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes

data class ShareCameraRequest(
    @SerializedName("server") val serverId: String,
    @SerializedName("camera") val cameraId: Int,
    @SerializedName("email") val granteeName: String,
    @SerializedName("rights") val permission: List<CameraPermissionTypes>
)
