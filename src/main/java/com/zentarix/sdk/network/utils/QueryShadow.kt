package com.zentarix.sdk.network.utils

import okhttp3.HttpUrl

private const val SHADOWED_VALUE = "SHADOWED"

internal fun HttpUrl.shadowQueryParam(params: List<String>): HttpUrl = newBuilder().shadowQueryParam(params).build()

// Replaces the values of those given parameters that are present in the query
internal fun HttpUrl.Builder.shadowQueryParam(params: List<String>): HttpUrl.Builder {
    // build() needs a scheme and host already set on the builder.
    val existingParams = build().queryParameterNames()
    // Only names both requested and already present are touched, so absent names are never added.
    params.intersect(existingParams).forEach {
        setQueryParameter(it, SHADOWED_VALUE)
    }
    return this
}
