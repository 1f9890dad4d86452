package com.zentarix.client.utility

import android.net.Uri
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.utils.UriUtils

/**
 * Adds the network SDK's access token id to this URI through UriUtils.
 */
fun Uri.appendAccessToken(): Uri {
    return UriUtils.appendToken(this, getNetworkSdk().accessTokenId)
}
