package com.zentarix.sdk.network.service.v5.external

import com.zentarix.sdk.network.service.ZentarixNetworkSdk

/**
 * Calls to hosts outside the cloud. NetworkServicesHolder builds it, but no code calls it yet, so it
 * holds no call.
 */
class ExternalService internal constructor(
    @Suppress("unused") private val zentarixNetworkSdk: ZentarixNetworkSdk
)
