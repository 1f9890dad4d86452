/*
 * Request body for the sign-up form, carrying partner, client language and client type, with an
 * optional ip that may be null.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class SignUpFormRequestBody(
    @SerializedName("partner_id") val partnerId: String,
    @SerializedName("client_language") val clientLanguage: String,
    @SerializedName("client_type") val clientType: String,
    val ip: String?
)
