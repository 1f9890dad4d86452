package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Carries only the login, which is non-null and must be supplied.
 */
data class GetUserIdByLoginRequest(
    @c_2("login") val login: String
)
