/*
 * Builds a fixed set of service clients once, at construction, from one ZentarixNetworkSdk and
 * shared credentials, and exposes them as read-only properties. Each property is built only from
 * constructor arguments, so none depends on another and declaration order does not matter. Two of
 * them are nullable, so callers must null-check them.
 */
package com.zentarix.sdk.network.service

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.service.v4.Api4Service
import com.zentarix.sdk.network.service.v5.Api5Service
import com.zentarix.sdk.network.service.v5.api.CustomerCloudsService
import com.zentarix.sdk.network.service.v5.auth.Auth5Service
import com.zentarix.sdk.network.service.v5.external.ExternalService
import com.zentarix.sdk.network.service.v5.idam.IdamService
import com.zentarix.sdk.network.service.v5.publicaccess.PublicAccessApi5Service
import logging.Logger

internal class NetworkServicesHolder(
    zentarixNetworkSdk: ZentarixNetworkSdk,
    val accessToken: AccessToken?,
    authClientId: String,
    partnerId: String,
    clientVersion: String,
    clientInfo: ClientInfo,
    log: Logger
) {
    /**
     * Always built, even without a token, against the SDK's baseApiUrl.
     */
    val authService = Auth5Service(
        zentarixNetworkSdk,
        authClientId,
        clientVersion,
        clientInfo,
        zentarixNetworkSdk.baseApiUrl,
        log
    )

    /**
     * With a null token there is no authenticated v5 client, so api5 is null.
     */
    val api5 = when (accessToken) {
        null -> null
        else -> Api5Service(zentarixNetworkSdk, accessToken, log)
    }

    /**
     * Null when the SDK has no publicApi5Url; otherwise it is built against that URL.
     */
    val publicApi5Service = zentarixNetworkSdk.publicApi5Url?.let { baseUrl ->
        PublicAccessApi5Service(
            zentarixNetworkSdk,
            baseUrl,
            log,
            authClientId,
            partnerId,
            clientVersion,
        )
    }

    val customerCloudsService = CustomerCloudsService(
        zentarixNetworkSdk,
        log,
    )

    val api4 = Api4Service(zentarixNetworkSdk, log)

    val externalService = ExternalService(zentarixNetworkSdk)


    val idamService = IdamService(authClientId, zentarixNetworkSdk, log)
}
