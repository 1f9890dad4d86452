package com.zentarix.client.di

import app.device.NetworkSdkHolder
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

// Uses the receiver's own Koin instance when it has one, otherwise the global context.
fun Any.getNetworkSdk(): ZentarixNetworkSdk{
    val koin = if (this is KoinComponent) {
        this.getKoin()
    }
    else {
        GlobalContext.get()
    }
    // Reads the holder's current sdk on every call instead of capturing it once.
    return koin.get<NetworkSdkHolder>().sdk
}

/** The network SDK the holder holds now, read on every access as [getNetworkSdk] does. */
// JvmName: the getter would clash with getNetworkSdk() above on the JVM.
@get:JvmName("networkSdkOf")
val Any.networkSdk: ZentarixNetworkSdk
    get() = getNetworkSdk()
