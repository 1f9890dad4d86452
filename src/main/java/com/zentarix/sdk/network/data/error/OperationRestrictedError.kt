package com.zentarix.sdk.network.data.error

/**
 * OPERATION_RESTRICTED, or v4 code 20001.
 */
class OperationRestrictedError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
