package com.zentarix.sdk.network.data.v4.camera

import b6.c_2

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
    @c_2("auth_type")
    var authType: String? = null
        private set
}
