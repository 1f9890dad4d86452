package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * The answer of /device_models?op=RECOGNIZE: the model a scanned code belongs to, and the
 * device's ids.
 */
data class DeviceModel(
    @SerializedName("name")
    val name: String?,
    @SerializedName("device_info")
    val deviceInfo: DeviceInfo?
)
