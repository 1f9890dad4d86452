package com.zentarix.sdk.network.data.v5.auth

import b6.c_2

/**
 * Pairs a code with challengeToken, keyed like TwoFactorAuthRequiredError's token.
 */
internal class SubmitCodeRequest(
    @c_2("challenge_token")
    val challengeToken: String,
    @c_2("code")
    val code: String
)
