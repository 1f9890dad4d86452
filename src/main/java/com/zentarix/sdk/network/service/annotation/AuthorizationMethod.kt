/*
 * The three ways a request may carry credentials, as chosen by getAuthorizationMethod.
 */
package com.zentarix.sdk.network.service.annotation

internal enum class AuthorizationMethod {
    QUERY_TOKEN,
    AUTHORIZATION_HEADER,
    NONE
}
