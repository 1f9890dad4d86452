/*
 * Carries a second-factor demand out of token parsing and turns it into SecondAuthFactorRequired,
 * keeping the challenge token, host and methods.
 */
package com.zentarix.sdk.network.data.error

import com.zentarix.sdk.network.data.v5.auth.TwoFactorAuthRequiredError

/**
 * Thrown by AccessTokenDeserializer when the token answer asks for a second factor.
 */
class TwoFactorAuthRequiredException(
    val error: TwoFactorAuthRequiredError
) : NetworkErrorAdapterException(error.message) {
    override fun toNetworkError(): NetworkError =
        SecondAuthFactorRequired(200, error.message, error.challengeToken, error.api5Host, error.methods)
}
