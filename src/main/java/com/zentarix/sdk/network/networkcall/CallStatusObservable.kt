/*
 * Fans one status stream out to a changing set of subscribers. Calls push their status changes
 * into innerListener, which forwards each change to every listener subscribed at that moment.
 * Subscribing and unsubscribing lock the set, while dispatch works on a copy.
 */
package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError
import logging.Logger

class CallStatusObservable<T>(
    private val log: Logger
) {
    private val outerCallbacks = mutableSetOf<CallStatusListener<T>>()

    /**
     * Returns a snapshot copy taken under the lock, so dispatch can iterate it while other threads
     * subscribe or unsubscribe.
     */
    val callbacks: Set<CallStatusListener<T>>
        get() = synchronized(outerCallbacks) { outerCallbacks.toSet() }

    /**
     * Backed by a set, so subscribing the same listener twice keeps a single entry and it is
     * notified once.
     */
    fun subscribe(callback: CallStatusListener<T>) = synchronized(outerCallbacks) {
        outerCallbacks.add(callback)
        log.log("Subscribed[${outerCallbacks.size}]: $outerCallbacks")
    }

    fun unsubscribe(callback: CallStatusListener<T>) = synchronized(outerCallbacks) {
        // An absent listener is a no-op, apart from the log line.
        outerCallbacks.firstOrNull { it == callback }
            ?.let {
                outerCallbacks.remove(it)
            }

        log.log("Unsubscribed[${outerCallbacks.size}]: $outerCallbacks")
    }

    val innerListener: CallStatusListener<T> = object : CallStatusListener<T> {
        override fun onChanged(call: NetworkCall<T>?, status: CallStatusListener.CallStatus, value: T?, error: NetworkError?) {
            val subscribers = callbacks
            log.log(
                """
                            |Call {${call?.request()?.url()}}
                            |call ref: '${call}',
                            |has changed status to '$status',
                            |subscribers[${subscribers.size}]: $subscribers
                """.trimMargin()
            )

            subscribers.forEach {
                it.onChanged(call, status, value, error)
            }
        }
    }
}
