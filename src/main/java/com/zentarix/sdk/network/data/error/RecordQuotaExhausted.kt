package com.zentarix.sdk.network.data.error

/**
 * RECORD_QUOTA_EXHAUSTED.
 */
class RecordQuotaExhausted(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
