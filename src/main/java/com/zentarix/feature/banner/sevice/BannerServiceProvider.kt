/*
 * Builds a BannerService from a ZentarixNetworkSdk when provideService is first called and caches
 * it in _service. Passing a different SDK to onNetworkUpdated rebuilds the service at once, while
 * an equal SDK keeps the cached one.
 */
package com.zentarix.feature.banner.sevice

import com.zentarix.sdk.network.service.ZentarixNetworkSdk

class BannerServiceProvider(networkSdk: ZentarixNetworkSdk) {

    private var _service: BannerService? = null
    private val service: BannerService
        get() {
            return _service ?: buildService().also { _service = it }
        }

    // Rebuilds the service only when a different network SDK is set
    private var network: ZentarixNetworkSdk = networkSdk
        set(value) {
            if (field != value) {
                field = value
                _service = buildService()
            }
        }

    /**
     * error() throws IllegalStateException when publicApi5Url is null, so both first access and a
     * network swap can throw.
     */
    private fun buildService() =
        network
            .serviceBuilder(
                network.publicApi5Url ?: error("Public API 5 Url is null")
            )
            .withAuthorization()
            .build(BannerService::class.java)

    val isAuthorized: Boolean get() = network.hasAccessToken()

    fun onNetworkUpdated(newNetworkSdk: ZentarixNetworkSdk) {
        network = newNetworkSdk
    }

    fun provideService() = service

}
