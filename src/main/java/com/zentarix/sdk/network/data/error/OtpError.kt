package com.zentarix.sdk.network.data.error

/**
 * Errors of the one-time-password sign-in; they are final and never retried.
 */
open class OtpError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
