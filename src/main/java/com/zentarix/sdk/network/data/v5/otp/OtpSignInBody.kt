/*
 * Sign-in request body; SerializedName maps both fields to snake_case JSON keys.
 */
package com.zentarix.sdk.network.data.v5.otp

import com.google.gson.annotations.SerializedName

data class OtpSignInBody(
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("client_id") val clientId: String
)
