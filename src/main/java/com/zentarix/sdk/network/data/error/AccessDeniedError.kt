package com.zentarix.sdk.network.data.error

/**
 * HTTP 403.
 */
class AccessDeniedError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
