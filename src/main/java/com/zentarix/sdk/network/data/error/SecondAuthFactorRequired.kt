package com.zentarix.sdk.network.data.error

import com.zentarix.sdk.network.data.v5.auth.AuthMethod

/**
 * The password was right, and a code sent by one of methods must follow, against api5Host.
 */
class SecondAuthFactorRequired(
    httpCode: Int,
    originMessage: String,
    val challengeToken: String,
    val api5Host: String,
    val methods: List<AuthMethod>
) : GenericError(httpCode, "SECOND_AUTH_FACTOR_REQUIRED", originMessage)
