/*
 * Koin module with two singletons. The first is a network SDK configured once under the
 * "InitialNetwork" qualifier. The second is a NetworkSdkHolder that starts with that instance.
 */
package com.zentarix.client.di

import app.device.NetworkSdkHolder
import com.zentarix.client.common.NetworkSdkConfigurer
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import org.koin.core.qualifier.named
import org.koin.dsl.module

private val networkModule = module {
    single<ZentarixNetworkSdk>(named("InitialNetwork")) {
        val zentarixNetworkSdk = get<NetworkSdkConfigurer>()
        val initialSdkInstance = zentarixNetworkSdk.configure(null, true)
        initialSdkInstance
    }
    single<NetworkSdkHolder> {
        val initialSdkInstance: ZentarixNetworkSdk = get(named("InitialNetwork"))
        val sdkHolder = NetworkSdkHolder(initialSdkInstance)
        sdkHolder
    }
}

fun getNetworkModule() = networkModule
