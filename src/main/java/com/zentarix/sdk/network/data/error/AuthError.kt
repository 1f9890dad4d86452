package com.zentarix.sdk.network.data.error

/**
 * The token was refused. A deactivated account or a revoked token is not cured by a token refresh,
 * so NetworkCallHandler passes those on at once.
 */
class AuthError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage) {

    val isAccountDeactivated: Boolean
        get() = codeName == ACCOUNT_DEACTIVATED || codeName == TOKEN_REVOKED

    companion object {
        const val ACCOUNT_DEACTIVATED = "ACCOUNT_DEACTIVATED"
        const val TOKEN_REVOKED = "TOKEN_REVOKED"
    }
}
