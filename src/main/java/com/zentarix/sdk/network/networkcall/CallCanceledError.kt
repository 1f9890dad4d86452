/*
 * Error posted as FAILED when a call is canceled; HTTP code is zero.
 */
package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError

class CallCanceledError : NetworkError() {
    override val originMessage = "call was canceled"

    override val httpCode = 0

    override val codeName = originMessage
}
