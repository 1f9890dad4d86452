package com.zentarix.sdk.network.data.error

/**
 * v4 code 10005.
 */
class AlreadyExistsError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
