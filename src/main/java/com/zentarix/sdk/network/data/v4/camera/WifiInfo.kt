package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/**
 * Class represents current information about Wi-Fi connection.
 */
class WifiInfo {
    /**
     * Current SSID to which camera is connected now.
     */
    var ssid: String? = null
        /**
         * Read-only to callers; nothing in this class assigns it after construction.
         */
        private set

    /**
     * Authentication type of the current [ssid].
     */
    @SerializedName("auth_type")
    var authType: String? = null
        private set
}
