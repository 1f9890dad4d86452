/*
 * Callback contract through which a call reports PREPARED, then either SUCCEEDED with a value or
 * FAILED with an error.
 */
package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError

interface CallStatusListener<T> {
    fun onChanged(call: NetworkCall<T>?, status: CallStatus, value: T? = null, error: NetworkError? = null)

    enum class CallStatus {
        PREPARED,
        SUCCEEDED,
        FAILED;

        // Only SUCCEEDED and FAILED count as terminal; PREPARED does not.
        fun isCompleted(): Boolean {
            return this == SUCCEEDED || this == FAILED
        }
    }
}
