package com.zentarix.sdk.network.data.error

/**
 * FEATURE_NOT_SUPPORTED.
 */
class FeatureNotSupportedError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
