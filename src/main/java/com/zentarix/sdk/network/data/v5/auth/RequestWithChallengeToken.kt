/*
 * Carries a challenge token as the single JSON field challenge_token.
 */
package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

class RequestWithChallengeToken(
    @SerializedName("challenge_token")
    val challengeToken: String
)
