package com.zentarix.sdk.network.data.error

/**
 * The token was refused. A deactivated account is not cured by a token refresh.
 */
class AuthError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage) {

    val isAccountDeactivated: Boolean
        get() = codeName == ACCOUNT_DEACTIVATED

    companion object {
        const val ACCOUNT_DEACTIVATED = "ACCOUNT_DEACTIVATED"
    }
}
