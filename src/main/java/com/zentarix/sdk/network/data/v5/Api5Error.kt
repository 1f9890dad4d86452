/*
 * Models an API error decoded from JSON code and message fields, and decides whether it is an
 * authentication error by checking it against a fixed table of token error codes and messages.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

import com.zentarix.sdk.network.data.common.ApiBaseError

/**
 * Error of Api.
 */
data class Api5Error(
    @SerializedName("code") override val code: String,
    @SerializedName("message") override val message: String
) : ApiBaseError() {

    override val isAuthError: Boolean
        get() = authErrors.any { (tokenErrorCode, authErrorMessage) ->
            if (authErrorMessage == null) {
                code == tokenErrorCode

            } else {
                // A matching message alone is enough, so code "OTHER" with message "Token expired"
                // still counts as an auth error.
                code == tokenErrorCode || message == authErrorMessage

            }
        }

    companion object {

        private val authErrors: List<Pair<String, String?>> =
            listOf(
                Pair("TOKEN_NOT_FOUND", "Token not found"),
                Pair("TOKEN_REVOKED", "Token closed"),
                Pair("TOKEN_EXPIRED", "Token expired"),
                Pair("TOKEN_RELOGIN", null)
            )

    }

}
