package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Data class of creating request to subscribe for push-notifications.
 *
 * @param [userId] user identifier
 * @param [platform] operational system
 * @param [deviceId] device identifier
 * @param [fcmToken] FCM token
 * @param [appId] application identifier
 * @param [language] device language
 * @param [isSandbox] sandbox option
 */
data class PushSubscriptionRequest(
    @SerializedName("user") val userId: String?,
    @SerializedName("platform") val platform: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("token") val fcmToken: String,
    @SerializedName("app_id") val appId: String,
    @SerializedName("language") val language: String,
    @SerializedName("sandbox") val isSandbox: Boolean,
)
