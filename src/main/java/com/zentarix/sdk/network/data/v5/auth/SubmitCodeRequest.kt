/*
 * Pairs a challenge token with a submitted code, serialized as challenge_token and code.
 */
package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

internal class SubmitCodeRequest(
    @SerializedName("challenge_token")
    val challengeToken: String,
    @SerializedName("code")
    val code: String
)
