package com.zentarix.sdk.network.data.error

/**
 * HTTP 404, or v4 code 10004; also raised by the app for a camera it can't find.
 */
class NotFoundError(
    httpCode: Int,
    errorCode: String,
    description: String
) : GenericError(httpCode, errorCode, description)
