/*
 * NetworkError with fixed values reporting that the SDK lacks a publicApi5Url, with HTTP code 400.
 */
package com.zentarix.client.model

import com.zentarix.sdk.network.data.error.NetworkError

class PublicApi5NotInitializedError : NetworkError() {
    override val originMessage: String = NullPointerException::class.java.simpleName

    override val codeName: String = "ZentarixNetworkSdk was not inited with publicApi5Url"

    override val httpCode: Int = 400

}
