/*
 * Collects options (auth, cache, extra interceptors) and then makes a Retrofit service on its own
 * OkHttp client. build adds the scalars and gson converters. buildBinary adds none, so its methods
 * can only use bodies Retrofit converts by itself, such as ResponseBody. Options are read when
 * build runs, so set them before it.
 */
package com.zentarix.sdk.network.service

import com.zentarix.sdk.network.service.annotation.NoAuth
import com.zentarix.sdk.network.service.annotation.isAnnotatedBy
import com.zentarix.sdk.network.service.v5.api.Api5AuthorizationInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Builds a service on baseUrl with the SDK's client setup. With withAuthorization, calls get the
 * token as Api5Service's do; a method marked @NoAuth goes without it.
 */
internal class RetrofitServiceBuilder(
    private val zentarixNetworkSdk: ZentarixNetworkSdk,
    private val baseUrl: String
) : ServiceBuilder {

    /**
     * When null, each request uses the token the SDK holds at that moment.
     */
    private var authorizationAttributes: ZentarixNetworkSdk.AuthorizationAttributes? = null
    private var isAuthorized = false
    private var isCached = false
    private val interceptors = mutableListOf<Interceptor>()

    /**
     * Turns auth on even with null attributes; the attributes only choose which token is used.
     */
    override fun withAuthorization(authorizationAttributes: ZentarixNetworkSdk.AuthorizationAttributes?): ServiceBuilder {
        isAuthorized = true
        this.authorizationAttributes = authorizationAttributes
        return this
    }

    /**
     * Has effect only when the SDK has a cacheRootDirectory.
     */
    override fun useCache(): ServiceBuilder {
        isCached = true
        return this
    }

    override fun interceptor(interceptor: Interceptor): ServiceBuilder {
        interceptors.add(interceptor)
        return this
    }

    override fun <T> build(serviceClass: Class<T>): T = retrofit(withConverters = true).create(serviceClass)

    override fun <T> buildBinary(serviceClass: Class<T>): T = retrofit(withConverters = false).create(serviceClass)

    /**
     * Interceptors run in the order they are added: logging first, then the caller's own, then
     * auth. So the logged request is the one before the later interceptors change it.
     */
    private fun retrofit(withConverters: Boolean): Retrofit {
        val client = OkHttpClient().newBuilder().apply {
            addInterceptor(zentarixNetworkSdk.logInterceptor)
            // Both timeouts come from TIMEOUT_INFO, 30 seconds, and not from the SDK's timeout
            // value.
            connectTimeout(ZentarixNetworkSdk.TIMEOUT_INFO.first, ZentarixNetworkSdk.TIMEOUT_INFO.second)
            readTimeout(ZentarixNetworkSdk.TIMEOUT_INFO.first, ZentarixNetworkSdk.TIMEOUT_INFO.second)
            interceptors.forEach { addInterceptor(it) }
            if (isAuthorized) {
                // Read into a local, so a later withAuthorization call does not change a client
                // that is already built.
                val attributes = authorizationAttributes
                // The lambda runs on every request. Without attributes, each request takes the
                // SDK's token at that time, including one set by a refresh after the build.
                val authorization = Api5AuthorizationInterceptor(zentarixNetworkSdk.isRequestSigningEnabled) {
                    attributes?.accessToken ?: zentarixNetworkSdk.accessToken
                }
                // When the request's method carries @NoAuth, it is sent unchanged, so one client
                // serves both kinds of method.
                addInterceptor { chain ->
                    if (chain.request().isAnnotatedBy<NoAuth>()) chain.proceed(chain.request()) else authorization.intercept(chain)
                }
            }
            // The cache is keyed by baseUrl, so services built on the same URL share one cache.
            if (isCached && zentarixNetworkSdk.cacheRootDirectory != null) {
                cache(zentarixNetworkSdk.getOrCreateCache(baseUrl))
            }
        }.build()
        // The SDK's one call adapter factory is what lets service methods return NetworkCall.
        return Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addCallAdapterFactory(zentarixNetworkSdk.networkCallAdapterFactory)
            .apply {
                if (withConverters) {
                    // Scalars comes first, so String and primitive bodies stay plain text; every
                    // other type falls through to gson, because Retrofit tries converters in
                    // order.
                    addConverterFactory(ScalarsConverterFactory.create())
                    addConverterFactory(zentarixNetworkSdk.converterFactory)
                }
            }
            .build()
    }
}
