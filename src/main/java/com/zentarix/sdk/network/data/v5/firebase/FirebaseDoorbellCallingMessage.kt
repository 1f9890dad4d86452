/*
 * Doorbell push message for a recipient; data defaults to a DoorbellMessageData built from its own
 * server and camera.
 */
package com.zentarix.sdk.network.data.v5.firebase

data class FirebaseDoorbellCallingMessage @JvmOverloads constructor(
    val to: String,
    val camera: Int,
    val server: String,
    val data: DoorbellMessageData = DoorbellMessageData(server, camera)
)
