/*
 * Tells kinds of refused-token errors apart by codeName alone.
 */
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

    /**
     * Matches either of the two constants below; any other code, such as an expired token, gives
     * false.
     */
    val isAccountDeactivated: Boolean
        get() = codeName == ACCOUNT_DEACTIVATED || codeName == TOKEN_REVOKED

    /** A refused login or password, as opposed to a token that is missing, expired or revoked. */
    fun isCredentialsError(): Boolean = codeName !in TOKEN_ERRORS

    companion object {
        /**
         * Any code outside this set, including an unknown one, makes isCredentialsError true.
         */
        private val TOKEN_ERRORS = setOf("TOKEN_NOT_FOUND", "TOKEN_REVOKED", "TOKEN_EXPIRED", "TOKEN_RELOGIN", "BAD_SESSION")
        const val ACCOUNT_DEACTIVATED = "ACCOUNT_DEACTIVATED"
        const val TOKEN_REVOKED = "TOKEN_REVOKED"
    }
}
