/*
 * Reads the Retrofit Invocation tag of an OkHttp request to find the service-interface method that
 * produced it, then checks that method's annotations. ZentarixPublicAccess takes priority over
 * AuthorizedStaticContent when both are present.
 */
package com.zentarix.sdk.network.service.annotation

import java.lang.reflect.Method

import okhttp3.Request

import retrofit2.Invocation

internal inline fun <reified T : Annotation> Method.isAnnotatedBy(): Boolean {
    return this.isAnnotationPresent(T::class.java)
}

/**
 * Returns false when the request has no Invocation tag, as with a request not built by Retrofit.
 */
internal inline fun <reified T : Annotation> Request.isAnnotatedBy(): Boolean {
    return this.tag(Invocation::class.java)
        ?.method()
        ?.isAnnotatedBy<T>()
        ?: false
}

internal fun Request.isSigningRequired(): Boolean = isAnnotatedBy<ZentarixSignedRequest>()

/**
 * A request with no tag gets NONE here, yet isAuthRequired returns true for it.
 */
internal fun Request.getAuthorizationMethod(): AuthorizationMethod {
    val method = this.tag(Invocation::class.java)
        ?.method()
        ?: return AuthorizationMethod.NONE

    return when {
        method.isAnnotatedBy<ZentarixPublicAccess>() -> AuthorizationMethod.NONE
        method.isAnnotatedBy<AuthorizedStaticContent>() -> AuthorizationMethod.AUTHORIZATION_HEADER
        else -> AuthorizationMethod.QUERY_TOKEN
    }
}

internal fun Request.isAuthRequired(): Boolean {
    val method = this.tag(Invocation::class.java)
        ?.method()
        ?: return true

    return !method.isAnnotatedBy<ZentarixPublicAccess>()
}
