/*
 * Connection schemes parsed from wire ids; fromString is exact and case-sensitive, so
 * "Camera2Cloud" or any other id becomes UNKNOWN.
 */
package com.zentarix.sdk.network.data.v4

enum class ConnectionScheme {
    UNKNOWN,
    SERVER_TO_CLOUD,
    CAMERA_TO_CLOUD;

    companion object {
        @JvmStatic
        fun fromString(s: String): ConnectionScheme {
            return when (s) {
                "camera2cloud" -> CAMERA_TO_CLOUD
                "server2cloud" -> SERVER_TO_CLOUD
                else -> UNKNOWN
            }
        }
    }
}
