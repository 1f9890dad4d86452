package com.zentarix.sdk.network.data.v5.cameraconfig

import com.google.gson.annotations.SerializedName

/**
 * Raw camera config input data received from /syncable entity.
 */
data class CameraConfig(
    val value: Any?,
    val type: String?,
    val range: List<Any?>?,
    @SerializedName("state")
    val state: CameraConfigState?,
    @SerializedName("last_known_value")
    val lastKnownValue: Any?,
    @SerializedName("readonly")
    val isReadonly: Boolean?,
)
