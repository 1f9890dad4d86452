/*
 * A Retrofit call adapter factory that wraps each Call of a NetworkCall-returning method in a
 * NetworkCall. It passes on the SDK, the logger and whether the method needs auth. Retrofit asks
 * once per service method, so the annotation check runs when the method is first used, not on each
 * request.
 */
package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.annotation.NoAuth
import com.zentarix.sdk.network.service.annotation.ZentarixPublicAccess
import logging.Logger
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets the service interfaces return NetworkCall<T>. A call needs auth unless its method is
 * marked @ZentarixPublicAccess or @NoAuth.
 */
internal class NetworkCallAdapterFactory(
    private val zentarixNetworkSdk: ZentarixNetworkSdk,
    private val log: Logger
) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null makes Retrofit try the next factory for other return types.
        if (getRawType(returnType) != NetworkCall::class.java) return null
        // The type argument is the body type the converters parse, e.g. List<CloudInfo> for
        // NetworkCall<List<CloudInfo>>. The return type must carry that argument for this cast to
        // hold.
        val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
        val isAuthRequired = annotations.none { it is ZentarixPublicAccess || it is NoAuth }
        return object : CallAdapter<Any?, NetworkCall<Any?>> {
            override fun responseType(): Type = responseType

            /**
             * Every call of the method gets its own NetworkCall with the auth flag fixed above.
             */
            override fun adapt(call: Call<Any?>): NetworkCall<Any?> =
                NetworkCall(zentarixNetworkSdk, call, isAuthRequired, log)
        }
    }
}
