/*
 * Shorthand extensions that call onChanged with a fixed status, so callers can post PREPARED,
 * SUCCEEDED or FAILED without naming the enum. The JvmName annotation sets the Java class name
 * that holds them.
 */
@file:JvmName("CallStatusListenerKt")

package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.NetworkError

fun <T> CallStatusListener<T>.postPrepared(call: NetworkCall<T>? = null) =
    onChanged(call, CallStatusListener.CallStatus.PREPARED)

/* List of utility extension functions */
fun <T> CallStatusListener<T>.postValue(call: NetworkCall<T>?, value: T?) =
    onChanged(call, CallStatusListener.CallStatus.SUCCEEDED, value)

/**
 * Posts SUCCEEDED with a null value, for calls whose result has no body.
 */
fun <T> CallStatusListener<T>.postVoidValue(call: NetworkCall<T>? = null) = postValue(call, null)

fun <T> CallStatusListener<T>.postError(call: NetworkCall<T>? = null, e: NetworkError? = null) =
    onChanged(call, CallStatusListener.CallStatus.FAILED, error = e)
