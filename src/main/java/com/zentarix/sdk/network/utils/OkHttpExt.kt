/*
 * OkHttp helpers that return rebuilt urls and render a body as text.
 */
package com.zentarix.sdk.network.utils

import okhttp3.HttpUrl
import okhttp3.RequestBody
import okio.Buffer

internal fun RequestBody.string(): String {
    val buffer = Buffer().apply { this@string.writeTo(this) }
    return buffer.readUtf8()
}

internal fun HttpUrl.withParamAdded(name: String, value: String): HttpUrl {
    return newBuilder().addQueryParameter(name, value).build()
}

internal fun HttpUrl.withEncodedParamAdded(name: String, value: String): HttpUrl {
    return newBuilder().addEncodedQueryParameter(name, value).build()
}

/**
 * Segments [a, b] give "/a/b", and a root url, whose only segment is empty, gives "/".
 */
internal fun HttpUrl.path(): String {
    return pathSegments().joinToString(separator = "/", prefix = "/")
}
