/*
 * Wraps a single otp string; with no SerializedName, the JSON key is otp.
 */
package com.zentarix.sdk.network.data.v5.otp

data class OtpFindResponse(val otp: String)
