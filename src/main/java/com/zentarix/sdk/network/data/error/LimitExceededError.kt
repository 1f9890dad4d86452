package com.zentarix.sdk.network.data.error

/**
 * LIMIT_EXCEEDED or GRANTEE_LIMIT_EXCEEDED, or v4 code 20003.
 */
class LimitExceededError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
