/*
 * One OtpError case; anything that handles OtpError handles it too.
 */
package com.zentarix.sdk.network.data.error

class WrongOtpError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : OtpError(httpCode, codeName, originMessage)
