/*
 * Classifies token endpoint calls by URL path and by body content.
 */
package com.zentarix.sdk.network.utils

import com.zentarix.sdk.network.networkcall.NetworkCall
import java.io.ByteArrayOutputStream
import okio.Buffer

/**
 * Kotlin and Java callers both call these as NetworkCallUtils.x(call).
 */
object NetworkCallUtils {
    @JvmStatic
    fun isAccessTokenRequest(call: NetworkCall<*>): Boolean {
        return call.request().url()
            .path()
            .contains("/auth/oauth/token")
    }

    @JvmStatic
    fun isRefreshTokenRequest(call: NetworkCall<*>): Boolean {
        if (isAccessTokenRequest(call).not()) {
            return false
        }
        // Serializes the body and reads it as UTF-8. It counts as a refresh only if it contains
        // refresh_token and does not contain password.
        val bufferedSink = Buffer()
        val boas = ByteArrayOutputStream()
        call.request().body()?.writeTo(bufferedSink)
        bufferedSink.copyTo(boas)
        val data = boas.toByteArray().toString(Charsets.UTF_8)
        return data.contains("refresh_token") && data.contains("password").not()
    }
}
