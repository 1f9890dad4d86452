package com.zentarix.feature.banner.data

import l6.c_2

/**
 * The repository sends clientType "android"; country and language stay null.
 */
data class BannerOptionsBody(
    @c_2("client_type") val clientType: String,
    @c_2("client_version") val clientVersion: String,
    @c_2("country") val country: String? = null,
    @c_2("language") val language: String? = null,
)
