package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

/**
 * A way to get the second-factor code, e.g. an e-mail address (value) under its method id.
 */
class AuthMethod(
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: String?,
    @SerializedName("value")
    val value: String
)
