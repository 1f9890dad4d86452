/*
 * Request body carrying one camera id, serialized by Gson as camera_id.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

internal open class CameraIdRequest(
    @SerializedName("camera_id") open val cameraId: String
)
