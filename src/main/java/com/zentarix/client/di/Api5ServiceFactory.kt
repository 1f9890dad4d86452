/*
 * Koin definition that takes api5Service from the scope's network SDK; the !! throws
 * NullPointerException when that service is null.
 */
package com.zentarix.client.di

import com.zentarix.sdk.network.service.v5.Api5Service
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object Api5ServiceFactory : Function2<Scope, ParametersHolder, Api5Service> {
    override fun invoke(state: Scope, args: ParametersHolder): Api5Service = state.getNetworkSdk().api5Service!!
}
