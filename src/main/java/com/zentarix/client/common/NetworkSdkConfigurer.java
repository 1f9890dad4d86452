/*
 * Applies settings to a network SDK instance, with a flag for bringing it online, and returns an
 * SDK instance.
 */
package com.zentarix.client.common;

import com.zentarix.sdk.network.service.ZentarixNetworkSdk;

public interface NetworkSdkConfigurer {
    ZentarixNetworkSdk configure(ZentarixNetworkSdk network, boolean bringOnline);
}
