/*
 * Top-level suspending helpers that create a new NetworkCallStateProducer for each call and return
 * either the plain result or the full NetworkCallState. onCompleted, onFailed and onSuccess each
 * run their block only for a matching state and return that same state, so they can be nested to
 * handle several outcomes.
 */
package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallState
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

private val failedState =
  NetworkCallState.Failed<Any?>(
     null, ExceptionError(NullPointerException())
  )

suspend fun <T> fetchCall(call: NetworkCall<T>): T? =
  NetworkCallStateProducer<T>().fetchCall(call)

suspend fun <T> fetchCallAsync(call: NetworkCall<T>): Deferred<T?> =
  coroutineScope {
    // coroutineScope waits for its children before it returns, so the Deferred is already complete
    // when the caller receives it.
    async { fetchCall(call) }
  }

suspend fun <T> fetchCallState(call: NetworkCall<T>): NetworkCallState<T> =
  NetworkCallStateProducer<T>().fetchCallState(call)

suspend fun <T> onCompleted(
    state: NetworkCallState<T>,
    block: suspend (NetworkCallState<T>) -> Unit
): NetworkCallState<T> = state.apply {
  // The block runs only when the status counts as completed; otherwise the state passes through
  // unchanged.
  if (status.isCompleted()) {
    block(this)
  }
}

suspend fun <T> onFailed(
    state: NetworkCallState<T>,
    block: suspend (NetworkCallState.Failed<T>) -> Unit
): NetworkCallState<T> = state.apply {
  if (this is NetworkCallState.Failed) {
    block(this)
  }
}

suspend fun <T> onSuccess(
    state: NetworkCallState<T>,
    block: suspend (NetworkCallState.Succeeded<T>) -> Unit
): NetworkCallState<T> = state.apply {
  if (this is NetworkCallState.Succeeded) {
    block(this)
  }
}
