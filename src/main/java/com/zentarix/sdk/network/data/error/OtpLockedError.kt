/*
 * Tags one OtpError case; checks for OtpError also match it.
 */
package com.zentarix.sdk.network.data.error

class OtpLockedError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : OtpError(httpCode, codeName, originMessage)
