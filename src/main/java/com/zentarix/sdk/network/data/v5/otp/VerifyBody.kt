/*
 * Gson payload; otp has no @SerializedName, so its JSON key stays otp.
 */
package com.zentarix.sdk.network.data.v5.otp

import com.google.gson.annotations.SerializedName

data class VerifyBody(
    @SerializedName("phone_number") val phoneNumber: String,
    val otp: String,
    @SerializedName("client_id") val clientId: String,
)
