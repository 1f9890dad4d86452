/*
 * Gson-parsed reply to sending an auth code, exposing the resend cooldown in milliseconds and the
 * submit attempt count.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

class AuthCodeSentResponse(
        @SerializedName("no_resend_until") val noResendUntil: Double,
        @SerializedName("submit_attempts") val submitAttempts: Int
) {
    // noResendUntil is given in seconds; converted to milliseconds here
    val resentUntilMillis: Long
        get() {
            val millis = TimeUnit.SECONDS.toMillis(1)
            // For example, 1.5 becomes 1500; toLong drops any fraction of a millisecond.
            return (noResendUntil * millis).toLong()
        }
}
