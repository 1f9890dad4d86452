package com.zentarix.sdk.network.data.error

/**
 * SAME_ACCOUNT: sharing with oneself, or v4 code 10008.
 */
class RecursiveGrantingError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
