package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.common.ApiBaseError

/**
 * An error of the token endpoint; reason tells why the login was refused, and retryIn (seconds)
 * when it may be tried again.
 */
data class Api5AuthError(
    @SerializedName("code") override val code: String,
    @SerializedName("message") override val message: String?,
    @SerializedName("reason") val reason: String?,
    @SerializedName("retry_in") val retryIn: Double?
) : ApiBaseError() {

    /**
     * A refused login is not a stale token, so no refresh follows it.
     */
    override val isAuthError: Boolean
        get() = false
}
