/*
 * Tags one OtpError case; is-checks against OtpError also match it.
 */
package com.zentarix.sdk.network.data.error

class WrongPhoneNumberOtpError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : OtpError(httpCode, codeName, originMessage)
