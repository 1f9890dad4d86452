/*
 * Gson request body for a camera's permissions, keyed by object_id, with a flag asking for
 * explicit permissions only.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

class GetCameraPermissionsRequest(
    @SerializedName("object_id") val cameraId: String,
    @SerializedName("explicit_only") val explicitOnly: Boolean
) {
    /**
     * Kotlin never reads this private field, but Gson serializes fields by reflection, so every
     * request still sends object_type as "camera".
     */
    @Suppress("unused")
    private val object_type: String = "camera"

}
