package com.zentarix.client.utility

import android.net.Uri
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.utils.appendToken

/**
 * Adds the network SDK's access token id to this URI through appendToken.
 */
fun Uri.appendAccessToken(): Uri {
    return appendToken(getNetworkSdk().accessTokenId)
}
