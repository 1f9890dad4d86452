/*
 * A single shared NetworkError instance that reports code name "null error", HTTP code 0 and an
 * empty message.
 */
package com.zentarix.client.common.model

import com.zentarix.sdk.network.data.error.NetworkError

object NullNetworkError : NetworkError() {

    override val codeName: String
        get() = "null error"

    override val httpCode: Int
        get() = 0

    override val originMessage: String
        get() = ""
}
