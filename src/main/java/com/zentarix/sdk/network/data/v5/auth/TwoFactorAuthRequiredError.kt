/*
 * Maps an error body reporting that two-factor authentication is required, with its challenge
 * token, api5_host and available methods.
 */
package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

class TwoFactorAuthRequiredError(
    @SerializedName("message")
    val message: String,
    @SerializedName("challenge_token")
    val challengeToken: String,
    @SerializedName("api5_host")
    val api5Host: String,
    @SerializedName("available_methods")
    val methods: List<AuthMethod>
)
