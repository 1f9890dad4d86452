/*
 * Runs a suspend networkCall and reports its progress to a CallStatusListener. startInternalSync
 * launches on the main dispatcher and sends PREPARED. It then runs the call on Dispatchers.Default
 * and sends SUCCEEDED with the result, or FAILED with the exception wrapped in ExceptionError. The
 * launched Job is kept in job.
 */
package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class CoroutineValueNetworkLiveData<T>(val networkCall: suspend () -> T) : ObservableCall<T>() {
    private var job: Job? = null


    private fun startInternalSync(listener: CallStatusListener<T>?) {
        // Without an explicit listener, the one from getStatusListener() receives the updates.
        val user = listener ?: getStatusListener()
        job = GlobalScope.launchWithHandler(Dispatchers.Main) {
            user.onChanged(null, CallStatus.PREPARED, null, null)
            try {
                val updatedValue = withContext(Dispatchers.Default) { networkCall.invoke() }
                user.onChanged(null, CallStatus.SUCCEEDED, updatedValue, null)
            } catch (e: Exception) {
                user.onChanged(null, CallStatus.FAILED, null, ExceptionError(e))
            }
        }
    }

    override fun start() {
        job?.cancel()
    }

    override fun cancel() {
        startInternalSync(null)
    }

    override fun setStatusListener(customCallback: CallStatusListener<T>) {
        startInternalSync(customCallback)
    }
}
