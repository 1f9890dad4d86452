/*
 * Wraps a call's outcome in a typed state: valueOf maps a CallStatus to Prepared, Succeeded or
 * Failed, keeping only the fields that fit that status. post replays the stored call, status,
 * value and error into a CallStatusListener.
 */
package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus

sealed class NetworkCallState<out T>(
    val call: NetworkCall<@UnsafeVariance T>?,
    val status : CallStatus,
    val v: T?,
    val e: NetworkError?
) {
    companion object {
        fun <T> valueOf(
            call: NetworkCall<T>?,
            status : CallStatus,
            value: T?,
            error: NetworkError?
        ) = when (status) {
            // Any value or error passed with PREPARED is dropped; SUCCEEDED keeps only the value
            // and FAILED keeps only the error.
            CallStatus.PREPARED -> Prepared(call)
            CallStatus.SUCCEEDED -> Succeeded(call, value)
            CallStatus.FAILED -> Failed(call, error)
        }
    }

    fun post(listener: CallStatusListener<@UnsafeVariance T>) {
        listener.onChanged(call, status, v, e)
    }

    fun getOrNull() : T? {
        return v
    }

    class Prepared<out T>(call: NetworkCall<@UnsafeVariance T>?) : NetworkCallState<T>(
        call, CallStatus.PREPARED, null, null
    )

    class Failed<out T>(
        call: NetworkCall<@UnsafeVariance T>?,
        networkError: NetworkError?
    ) : NetworkCallState<T>(
        call, CallStatus.FAILED, null, networkError
    ) {
        /**
         * Throws NullPointerException when the state was built with a null error.
         */
        val error : NetworkError
            get() = e!!
    }

    class Succeeded<out T>(call: NetworkCall<@UnsafeVariance T>?, value: @UnsafeVariance T?) :
        NetworkCallState<T>(
            call, CallStatus.SUCCEEDED, value, null
        ) {
        /**
         * Throws NullPointerException when a success carried a null value.
         */
        val value : T
            get() = getOrNull()!!
    }
}
