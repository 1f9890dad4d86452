/*
 * Turns a callback-driven network call into a suspending result. Each method installs a
 * CallStatusListener, suspends, and then resumes with a NetworkCallState built from the first
 * completed status. awaitState listens on an existing observable and removes its listener on
 * completion or cancellation. fetchCall and fetchCallState hand a listener to call.enqueue through
 * awaitCompletion, which resumes only once.
 */
package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.CallStatusObservable
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallState
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Позволяет дождаться выполнения некоторой [NetworkCall] в контексте корутины.
 */
class NetworkCallStateProducer<T> {

  suspend fun <T> awaitState(observable: CallStatusObservable<T>): NetworkCallState<T> =
      suspendCancellableCoroutine<NetworkCallState<T>> { continuation ->
        val listener = object : CallStatusListener<T> {
          override fun onChanged(
              call: NetworkCall<T>?,
              status: CallStatus,
              result: T?,
              error: NetworkError?
          ) {
            if (status.isCompleted()) {
              // The listener is removed before resuming, so later status reports are not delivered
              // to a continuation that has already resumed.
              observable.unsubscribe(this)
              continuation.resume(NetworkCallState.valueOf(call, status, result, error))
            }
          }
        }
        // If the waiting coroutine is cancelled, the listener is removed, so an abandoned wait
        // leaves no subscription behind on the observable.
        continuation.invokeOnCancellation { observable.unsubscribe(listener) }
        observable.subscribe(listener)
      }

  suspend fun fetchCall(call: NetworkCall<T>): T? {
    // Only a Succeeded state gives back its value; every other completed state, such as a failure,
    // returns null.
    return when (val state = awaitCompletion { call.enqueue(it) }) {
      is NetworkCallState.Succeeded -> state.value
      else -> null
    }
  }

  suspend fun fetchCallState(call: NetworkCall<T>): NetworkCallState<T> =
    awaitCompletion { call.enqueue(it) }

  // Resumes once with the first completed state reported to the registered listener
  suspend fun awaitCompletion(register: (CallStatusListener<T>) -> Unit): NetworkCallState<T> =
    suspendCoroutine { continuation ->
      val fired = AtomicBoolean(false)
      // The register lambda decides where the listener is attached; fetchCall and fetchCallState
      // pass it to call.enqueue.
      register(object : CallStatusListener<T> {

        override fun onChanged(
            call: NetworkCall<T>?,
            status: CallStatus,
            result: T?,
            error: NetworkError?
        ) {
          try {
            // compareAndSet lets only the first completed report resume the continuation, which
            // may be resumed only once; any later completed report is ignored.
            if (status.isCompleted() && fired.compareAndSet(false, true)) {
              continuation.resume(NetworkCallState.valueOf(call, status, result, error))
            }
          } catch (e: IllegalStateException) {
            // An IllegalStateException raised while building the state or resuming is printed
            // instead of being thrown back to whoever called onChanged.
            e.printStackTrace()
          }
        }
      })
    }


  companion object {
    /**
     * Builds a new producer for each wait, since awaitState keeps nothing in the instance.
     */
    suspend fun <T> awaitState(observable: CallStatusObservable<T>) =
        NetworkCallStateProducer<T>().awaitState(observable)
  }
}
