package com.zentarix.sdk.network.service

import okhttp3.Interceptor

// Interface for service builders
internal interface ServiceBuilder {

    /**
     * Returns an implementation of the specified service interface
     *
     * @param serviceClass The service interface class
     * @return The [T] instance
     */
    fun <T> build(serviceClass: Class<T>): T

    /**
     * The same as `build`, for binary responses
     */
    fun <T> buildBinary(serviceClass: Class<T>): T

    /**
     * Sets an optional authorization for request
     *
     * @param authorizationAttributes Optional authorization attributes, null by default
     */
    fun withAuthorization(authorizationAttributes: ZentarixNetworkSdk.AuthorizationAttributes? = null): ServiceBuilder

    /**
     * Enables caching
     */
    fun useCache(): ServiceBuilder

    /**
     * Sets optional external interceptor
     */
    fun interceptor(interceptor: Interceptor): ServiceBuilder
}
