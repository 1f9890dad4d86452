/*
 * A NetworkError with no HTTP status whose message names the Wi-Fi network the camera failed to
 * join.
 */
package com.zentarix.sdk.network.data.error

/**
 * The camera went back to its own access point instead of joining the given Wi-Fi network.
 */
class FallbackError(val ssid: String) : NetworkError() {
    override val httpCode: Int = 0
    override val codeName: String = "FALLBACK"
    override val originMessage: String = "Camera fell back from $ssid"
}
