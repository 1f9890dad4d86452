/*
 * OkHttp interceptor for v4 requests. For requests marked as needing auth, it adds the session id
 * as a query parameter. It also re-sends a request whose method a 302 redirect changed. intercept
 * copies the request into a builder, lets addSessionId change its URL, and proceeds. It then
 * passes the response to forceRedirectMethod, which may proceed a second time.
 */
package com.zentarix.sdk.network.service.v4

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.annotation.isAuthRequired

import java.io.IOException
import java.net.HttpURLConnection

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class Api4RequestInterceptor(
    private val zentarixNetworkSdk: ZentarixNetworkSdk
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val request = originalRequest.newBuilder()
        if (originalRequest.isAuthRequired()) addSessionId(originalRequest, request)
        val response = chain.proceed(request.build())
        return forceRedirectMethod(chain, response)
    }

    private fun addSessionId(originalRequest: Request, request: Request.Builder) {
        val url = originalRequest.url()
        val segments = url.pathSegments()
        val isSharedClip = segments.isNotEmpty() && segments.last() == "shared_clips"
        val method = originalRequest.method().uppercase()
        val commonLogic = method != "GET" || segments.size == 1
        // Traced: POST /shared_clips and GET /shared_clips (a single segment) use session. GET or
        // DELETE /shared_clips/abc end in a token, so they use sessionId.
        val sessionIdParam = if (isSharedClip && commonLogic) {
            oddSessionIdParam
        } else {
            commonSessionIdParam
        }
        // A session id already in the URL is kept, so it is neither overwritten nor duplicated.
        if (url.queryParameter(sessionIdParam) == null) {
            val updatedUrl = url.newBuilder()
                .addQueryParameter(sessionIdParam, zentarixNetworkSdk.accessTokenId)
                .build()
            request.url(updatedUrl)
        }
    }

    /**
     * Okhttp doesn't keep request method and body on redirected request, so this method is workaround for the problem
     */
    @Throws(IOException::class)
    private fun forceRedirectMethod(chain: Interceptor.Chain, response: Response): Response {
        val priorResponse = response.priorResponse()
        val requestBeforeRedirect = response.request()
        // Only a response reached through a 302 whose method differs from the request before the
        // redirect is re-sent. Any other response is returned unchanged.
        if (priorResponse == null || priorResponse.code() != HttpURLConnection.HTTP_MOVED_TEMP ||
            priorResponse.request().method() == requestBeforeRedirect.method()
        ) {
            return response
        }
        val redirectRequest = priorResponse.request()
        // Keeps the redirect target URL from the final request but restores the method and body of
        // the request that got the 302. The unused response is closed before proceeding again.
        val originalRequest = requestBeforeRedirect.newBuilder().method(redirectRequest.method(), redirectRequest.body()).build()
        response.close()
        return chain.proceed(originalRequest)
    }

    companion object {
        const val oddSessionIdParam = "session"
        const val commonSessionIdParam = "sessionId"
    }
}
