package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A response from server with created subscription
 *
 * @param [subscriptionId] new unique identifier (token)
 * @param [userId] user identifier
 * @param [deviceId] device identifier
 * @param [platform] operational system
 * @param [fcmToken] FCM token
 * @param [appId] application identifier
 * @param [isSandbox] sandbox option
 * @param [isActive] flag whether the subscription is active or not
 *
 * @see com.zentarix.sdk.network.data.v5.PushSubscriptionRequest
 */
data class PushSubscription(
    @SerializedName("id")
    val subscriptionId: String,

    @SerializedName("user_id")
    val userId: String,

    @SerializedName("device_id")
    val deviceId: String,

    @SerializedName("platform")
    val platform: String,

    @SerializedName("token")
    val fcmToken: String,

    @SerializedName("app_id")
    val appId: String,

    @SerializedName("sandbox")
    val isSandbox: Boolean,

    @SerializedName("active")
    val isActive: Boolean,
)
