package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.CameraModel
import com.zentarix.sdk.network.data.v4.CameraVendor

/**
 * The answer of /device_models?op=RECOGNIZE: the vendor and model a scanned code belongs to, in the
 * vendors list's shapes (the model with the attachment methods the device takes), and the device's ids.
 */
data class DeviceModel(
    @SerializedName("vendor")
    val vendor: CameraVendor,
    @SerializedName("model")
    val model: CameraModel,
    @SerializedName("device_info")
    val deviceInfo: DeviceInfo?
)
