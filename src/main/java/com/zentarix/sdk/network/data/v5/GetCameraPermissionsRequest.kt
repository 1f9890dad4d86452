package com.zentarix.sdk.network.data.v5

import b6.c_2

class GetCameraPermissionsRequest(
    @c_2("object_id") val cameraId: String,
    @c_2("explicit_only") val explicitOnly: Boolean
) {
    /**
     * Fixed to "camera" for every instance; the Suppress is there because Kotlin code never reads
     * it.
     */
    @Suppress("unused")
    private val object_type: String = "camera"

}
