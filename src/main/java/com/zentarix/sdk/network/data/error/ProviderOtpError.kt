/*
 * One OtpError case; an is-check against OtpError matches it too.
 */
package com.zentarix.sdk.network.data.error

class ProviderOtpError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : OtpError(httpCode, codeName, originMessage)
