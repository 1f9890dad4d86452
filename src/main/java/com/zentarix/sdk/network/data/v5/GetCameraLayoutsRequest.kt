package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Every field is nullable, so any of them may be left unset.
 */
data class GetCameraLayoutsRequest(
    @c_2("user") val user: String?,
    @c_2("limit") val limit: Int?,
    @c_2("skip") val skip: Int?
)
