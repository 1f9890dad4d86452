/*
 * Gson maps the JSON strings wifi, wired and disconnected onto these constants via SerializedName.
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/**
 * How a server reaches the network.
 */
enum class ServerConnectionType {
    @SerializedName("wifi")
    WIFI,

    @SerializedName("wired")
    WIRED,

    @SerializedName("disconnected")
    DISCONNECTED
}
