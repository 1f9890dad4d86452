package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * The ids read from a device's QR code.
 */
data class DeviceInfo(
    @SerializedName("serial_number")
    val serialNumber: String?,
    @SerializedName("mac_address")
    val macAddress: String?
)
