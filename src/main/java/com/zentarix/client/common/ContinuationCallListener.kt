/*
 * Bridges a callback-style network call to a coroutine: the listener resumes the given
 * continuation with the data on success or with an exception on failure, and ignores every other
 * status.
 */
package com.zentarix.client.common

import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ContinuationCallListener<T>(private val continuation : Continuation<in T>) : CallStatusListener<T> {

	override fun onChanged(call: NetworkCall<T>?, status: CallStatusListener.CallStatus, data: T?, error: NetworkError?) {
		if (status === CallStatusListener.CallStatus.FAILED) {
			// A missing error is replaced by a generic wrapped runtime exception, so a failure
			// always resumes with a throwable.
			continuation.resumeWithException(error ?: ExceptionError(RuntimeException("Unknown error")))
		} else if (status === CallStatusListener.CallStatus.SUCCEEDED) {
			@Suppress("UNCHECKED_CAST")
			continuation.resume(data as T)
		}
	}
}
