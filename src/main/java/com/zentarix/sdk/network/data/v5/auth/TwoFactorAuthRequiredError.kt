package com.zentarix.sdk.network.data.v5.auth

import b6.c_2

/**
 * A plain class, not a Throwable, despite the Error name.
 */
class TwoFactorAuthRequiredError(
    @c_2("message")
    val message: String,
    @c_2("challenge_token")
    val challengeToken: String,
    @c_2("api5_host")
    val api5Host: String,
    @c_2("available_methods")
    val methods: List<AuthMethod>
)
