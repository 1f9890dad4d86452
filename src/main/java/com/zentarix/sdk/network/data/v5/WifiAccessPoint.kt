package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A Wi-Fi network a server sees; signal is its level in dBm.
 */
data class WifiAccessPoint(
    @SerializedName("ssid")
    val ssid: String,
    @SerializedName("signal")
    val signal: Double,
    @SerializedName("protection")
    val protection: WifiProtection?
)
