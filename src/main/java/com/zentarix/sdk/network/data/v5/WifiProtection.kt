/*
 * Wi-Fi security kinds. Each constant's @SerializedName and value hold the same lowercase name, so
 * Gson parsing and toString agree.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * The security of a Wi-Fi network; value is the name the API takes.
 */
enum class WifiProtection(val value: String) {
    @SerializedName("open")
    OPEN("open"),

    @SerializedName("wep")
    WEP("wep"),

    @SerializedName("psk")
    PSK("psk"),

    @SerializedName("wpa2")
    WPA2("wpa2"),

    @SerializedName("eap")
    EAP("eap");

    /**
     * Gives the API name, e.g. WPA2 becomes "wpa2", so it fits the string protection field of
     * ConnectServerToWifiRequest.
     */
    override fun toString(): String = value
}
