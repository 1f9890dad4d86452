package com.zentarix.sdk.network.data.error

/**
 * RECORD_ALREADY_EXISTS.
 */
class RecordAlreadyExistsError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
