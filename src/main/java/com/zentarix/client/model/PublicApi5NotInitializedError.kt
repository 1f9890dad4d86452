package com.zentarix.client.model

import com.zentarix.sdk.network.data.error.NetworkError

class PublicApi5NotInitializedError : NetworkError() {
    private val originMessage: String? = NullPointerException::class.simpleName
    override fun getOriginMessage(): String? = originMessage

    override fun getCodeName(): String = "ZentarixNetworkSdk was not inited with publicApi5Url"

    /**
     * A nonzero code keeps NetworkErrorMessage from showing this as a lost connection.
     */
    override fun getHttpCode(): Int = 400

}
