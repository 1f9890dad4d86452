/*
 * Turns a lambda that takes a NetworkCallState into a CallStatusListener, so each change is
 * delivered as a single state object.
 */
package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus

fun <T> ((NetworkCallState<T>) -> Unit).adopt(): CallStatusListener<T> =
    object : CallStatusListener<T> {
        override fun onChanged(call: NetworkCall<T>?, status: CallStatus, value: T?, error: NetworkError?) {
            this@adopt(NetworkCallState.valueOf(call, status, value, error))
        }
    }
