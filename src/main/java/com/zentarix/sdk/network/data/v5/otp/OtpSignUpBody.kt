/*
 * Sign-up request body with snake_case keys from SerializedName, except email, which keeps its
 * Kotlin name; device_info nests the whole OtpDevice object.
 */
package com.zentarix.sdk.network.data.v5.otp

import com.google.gson.annotations.SerializedName

data class OtpSignUpBody(
    @SerializedName("phone_number") val phoneNumber: String,
    val email: String,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("device_info") val deviceInfo: OtpDevice,
    @SerializedName("client_id") val clientId: String,
)
