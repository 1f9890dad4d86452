/*
 * Gets a fresh NetworkCall from callGenerator on each run and keeps the latest one in call.
 */
package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall

/**
 * Runs network calls produced by [callGenerator]
 */
class NetworkCallLiveData<T>(private val callGenerator: () -> NetworkCall<T>?) : ObservableCall<T>() {

    private var call: NetworkCall<T>? = null
    private fun startCall(listener: CallStatusListener<T>?) {
        // When the generator returns null nothing is enqueued and call becomes null; a supplied
        // listener gets the call enqueued directly, otherwise enqueueCall takes it.
        val call = callGenerator.invoke()?.also { call ->
            if (listener != null) {
                call.enqueue(listener)
            } else {
                enqueueCall(call)
            }
        }
        this.call = call
    }

    override fun start() {
        call?.cancel()
    }

    override fun cancel() {
        startCall(null)
    }

    override fun setStatusListener(customCallback: CallStatusListener<T>) {
        startCall(customCallback)
    }
}
