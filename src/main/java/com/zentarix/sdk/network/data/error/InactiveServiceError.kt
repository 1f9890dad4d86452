package com.zentarix.sdk.network.data.error

/**
 * INACTIVE_SERVICE, or v4 code 10020.
 */
class InactiveServiceError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
