/*
 * Adds two synonymous extension lookups on ServiceLocator, both of which defer to getNetworkSdk on
 * the owner.
 */
package locator

import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.service.ZentarixNetworkSdk

/** The network SDK that owner sees (its own Koin when it is a KoinComponent, else the global one). */
fun ServiceLocator.get(owner: Any): ZentarixNetworkSdk = owner.getNetworkSdk()

fun ServiceLocator.from(owner: Any): ZentarixNetworkSdk = owner.getNetworkSdk()
