/*
 * Adds the provider's access token to outgoing OkHttp requests, as an access_token query parameter
 * or a Bearer Authorization header depending on each request's authorization method, then signs
 * the result when signing is enabled and possible. adapt does this work, and intercept applies it
 * to each request passing through the chain.
 */
package com.zentarix.sdk.network.service.v5.api

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.service.annotation.AuthorizationMethod
import com.zentarix.sdk.network.service.annotation.getAuthorizationMethod
import com.zentarix.sdk.network.service.annotation.isSigningRequired
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class Api5AuthorizationInterceptor(
    private val isSigningRequired: Boolean,
    private val accessTokenProvider: () -> AccessToken?
) : Interceptor, RequestAdapter {

    // Adds the access token as a query parameter unless the URL already carries one
    private fun injectAccessToken(request: Request): Request {
        val requestBuilder = request.newBuilder()
        val url = request.url()
        // An access_token already in the URL is kept, and a null token leaves the URL unchanged.
        if (url.queryParameter("access_token") == null) {
            accessTokenProvider()?.id?.let { accessToken ->
                requestBuilder.url(url.newBuilder().addQueryParameter("access_token", accessToken).build())
            }
        }
        return requestBuilder.build()
    }

    /**
     * header() replaces any existing Authorization value; with no token the request passes
     * unchanged.
     */
    private fun withHeaderAuth(request: Request): Request =
        accessTokenProvider()?.id?.let { accessToken ->
            request.newBuilder().header("Authorization", "Bearer $accessToken").build()
        } ?: request

    override fun adapt(request: Request): Request {
        val authorizedRequest = when (request.getAuthorizationMethod()) {
            AuthorizationMethod.QUERY_TOKEN -> injectAccessToken(request)
            AuthorizationMethod.AUTHORIZATION_HEADER -> withHeaderAuth(request)
            AuthorizationMethod.NONE -> request
        }
        // The provider is called again here, so the token used for signing comes from a separate
        // call than the one added above.
        val accessToken = accessTokenProvider.invoke()
        // Signing needs to be enabled, requested for the original request and possible with the token
        return if (isSigningRequired && request.isSigningRequired() && accessToken != null && accessToken.canSignWithSecret) {
            accessToken.requestSigner.signRequest(authorizedRequest)
        } else {
            authorizedRequest
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(adapt(chain.request()))
    }
}
