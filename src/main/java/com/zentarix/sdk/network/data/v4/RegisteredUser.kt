/*
 * Pairs a required numeric id with a login string for one user.
 */
package com.zentarix.sdk.network.data.v4

data class RegisteredUser(
    val id: Long,
    val login: String
)
