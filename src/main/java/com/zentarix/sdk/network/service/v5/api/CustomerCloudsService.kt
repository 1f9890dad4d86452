/*
 * Builds a Retrofit interface over the SDK's release registry URL once, at construction, and
 * exposes its single GET. Unlike IdamService, the interface is not built withAuthorization.
 * getCustomerClouds writes a log line when the call is built and hands the NetworkCall back to the
 * caller.
 */
package com.zentarix.sdk.network.service.v5.api

import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.annotation.ZentarixPublicAccess
import logging.Logger
import retrofit2.http.GET

/**
 * The list of clouds, read from the release registry without a token.
 */
class CustomerCloudsService internal constructor(
    zentarixNetworkSdk: ZentarixNetworkSdk,
    private val log: Logger,
) {

    internal interface Base {
        @ZentarixPublicAccess
        @GET("/customer_clouds")
        fun getCustomerClouds(): NetworkCall<List<CloudInfo>>
    }

    private val base: Base = zentarixNetworkSdk.serviceBuilder(zentarixNetworkSdk.releaseRegistryUrl).build(Base::class.java)

    fun getCustomerClouds(): NetworkCall<List<CloudInfo>> {
        log.log("CustomerCloudsService: customer clouds")
        return base.getCustomerClouds()
    }
}
