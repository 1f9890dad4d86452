package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

/**
 * Adds a second-factor method, e.g. type "email" with the address as value.
 */
class CreateTwoFaMethodRequest(
    @SerializedName("value")
    val value: String,
    @SerializedName("type")
    val type: String
)
