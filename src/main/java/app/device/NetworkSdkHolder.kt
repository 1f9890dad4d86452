/*
 * Wraps the network SDK in an AppStateHolder; reading sdk fails with IllegalArgumentException when
 * value is null.
 */
package app.device

import com.zentarix.sdk.network.service.ZentarixNetworkSdk

internal class NetworkSdkHolder(
    networkSdk: ZentarixNetworkSdk
) : AppStateHolder<ZentarixNetworkSdk>(networkSdk) {
    var sdk: ZentarixNetworkSdk
        get() = requireNotNull(value)
        set(newSdk) {
            value = newSdk
        }
}
