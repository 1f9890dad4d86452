package com.zentarix.sdk.network.data.error

/**
 * USER_EXISTS: sign-up with a login that is taken.
 */
class UsersExistsError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
