/*
 * Tags one OtpError case, so handling written for OtpError covers it.
 */
package com.zentarix.sdk.network.data.error

class SignUpRequiredOtpError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : OtpError(httpCode, codeName, originMessage)
