package com.zentarix.sdk.network.data.error

/**
 * USER_NOT_FOUND.
 */
class UserNotFoundError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
