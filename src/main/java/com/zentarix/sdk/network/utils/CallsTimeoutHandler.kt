/*
 * Schedules a delayed per-call timeout on a looper thread started when the instance is built.
 * handleCall posts a message holding the call, and removeCall cancels it. If the message is still
 * pending when the delay passes, it logs a warning and posts a FAILED status carrying a
 * TimeoutException error. A finished call must be passed to removeCall, or this failure still
 * fires.
 */
package com.zentarix.sdk.network.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import java.util.concurrent.TimeoutException

class CallsTimeoutHandler(val timeout: Long) {

    // Timeout messages are processed on a dedicated background thread
    private val handler = HandlerThread("CallsTimeoutHandlerThread").run {
        start()
        object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val timeoutSeconds = msg.arg1
                val timeoutedCall = msg.obj as NetworkCall<*>
                val url = timeoutedCall.request().url()
                val statusLog = "finish with status: TIMEOUT ($timeoutSeconds)"
                // Holds the lock on calls while its size and currentCall are read for the log
                // line.
                synchronized(timeoutedCall.calls) {
                    timeoutedCall.log.warn("$timeoutedCall::${timeoutedCall.calls.size}::${timeoutedCall.currentCall.request().url()}; $statusLog")
                }
                val error = createTimeoutError(timeoutSeconds.toLong(), url.toString())
                timeoutedCall.postStatus(CallStatusListener.CallStatus.FAILED, null, error)
            }
        }
    }

    internal fun handleCall(call: NetworkCall<*>) {
        // removeCall matches the call stored in obj by identity when it cancels this message.
        val timeoutMessage = Message.obtain(handler, TIMEOUT_MESSAGE, timeout.toInt(), 0, call)
        handler.sendMessageDelayed(timeoutMessage, timeout)
    }

    internal fun removeCall(call: NetworkCall<*>) {
        handler.removeMessages(TIMEOUT_MESSAGE, call)
    }

    companion object {
        private const val TIMEOUT_MESSAGE = 0
        fun createTimeoutError(
            timeout: Long = NetworkCall.SYNC_CALL_TIMEOUT,
            callName: String? = null
        ): ExceptionError {
            // A null name falls back to a fixed placeholder in the message.
            val call = callName ?: "unknown call"
            return ExceptionError(
                TimeoutException("Call took to long time ($timeout): $call")
            )
        }
    }
}
