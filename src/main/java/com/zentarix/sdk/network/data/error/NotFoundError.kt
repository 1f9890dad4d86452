package com.zentarix.sdk.network.data.error

/**
 * HTTP 404, or v4 code 10004.
 */
class NotFoundError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
