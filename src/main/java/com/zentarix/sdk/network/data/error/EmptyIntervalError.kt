package com.zentarix.sdk.network.data.error

/**
 * EMPTY_INTERVAL: an archive export with no records in the interval.
 */
class EmptyIntervalError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
