package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Body of /servers/{id}/wifi?op=CONNECT; protection is a WifiProtection value, or null.
 */
data class ConnectServerToWifiRequest(
    @SerializedName("ssid")
    val ssid: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("protection")
    val protection: String?
)
