/*
 * Exposes a NetworkGateway as the Gateway interface. It is built from the value returned by
 * p1.getNetworkSdk() and the Logger resolved from the scope.
 */
package com.zentarix.client.di

import gateway.Gateway
import logging.Logger
import network.NetworkGateway
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NetworkDataSourceProvider : Function2<Scope, ParametersHolder, Gateway> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Gateway {
        return NetworkGateway(
            p1.getNetworkSdk(),
            p1.get<Logger>()
        )
    }
}
