package com.zentarix.sdk.network.data.v5.auth

import b6.c_2

/**
 * Holds only the challenge token, under the same key TwoFactorAuthRequiredError uses.
 */
class RequestWithChallengeToken(
    @c_2("challenge_token")
    val challengeToken: String
)
