package com.zentarix.sdk.network.data.v5

/**
 * A cloud camera of a layout cell, e.g. "cloud://camera/abc_1".
 */
class CloudCameraUri(rawValue: String) : CameraUri(rawValue) {

    val cameraId: String = rawValue.substringAfterLast('/')

    companion object {
        @JvmStatic
        fun fromCameraId(cameraId: String): CloudCameraUri = CloudCameraUri("$CLOUD_SCHEME://camera/$cameraId")
    }
}
