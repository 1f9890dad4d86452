/*
 * Exposes the sdk property of the NetworkSdkHolder in scope as the ZentarixNetworkSdk binding,
 * read each time this definition runs.
 */
package com.zentarix.client.di

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import app.device.NetworkSdkHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val NetworkSdkDefinition: Function2<Scope, ParametersHolder, ZentarixNetworkSdk> = { scope, _ ->
    scope.get<NetworkSdkHolder>().sdk
}
