/*
 * Detects a test run and renders a NetworkCall's request as a curl command line.
 */
package com.zentarix.sdk.network.utils

import android.os.Build
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.isAuthRequired
import java.io.IOException
import java.nio.charset.Charset
import okio.Buffer

internal val isTestRun = "robolectric" == Build.FINGERPRINT

@Throws(IOException::class)
internal fun toCurl(call: NetworkCall<*>?, token: String? = null): String {
    // A null call renders as an empty string.
    val networkCall = call ?: return ""
    val parts = StringBuilder()
    parts.append("curl -X ")
    val request = networkCall.request()
    parts.append(request.method())
    parts.append(" ")
    val url = request.url().let { url ->
        if (request.isAuthRequired() && token != null) {
            url.newBuilder()
                .addQueryParameter("access_token", token)
                .build()
        } else url
    }
    parts.append("$url")
    request.body()?.run {
        val buffer = Buffer().apply { this@run.writeTo(this) }
        // Body text is decoded with the platform default charset.
        parts.append(" -d '${buffer.readString(Charset.defaultCharset())}'")
    }
    // Adds one -H flag per header name, for example -H 'Accept:application/json'. get returns the
    // last value when a name repeats.
    request.headers().takeIf { it.size() != 0 }?.let { theHeaders ->
        theHeaders.names().forEach { key ->
            val value = theHeaders.get(key)
            parts.append(" -H '$key:$value'")
        }
    }
    return parts.toString()
}
