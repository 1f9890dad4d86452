/*
 * Starts coroutines from a CoroutineScope with a shared exception handler added to their context.
 * launchWithHandler merges the handler into the caller's context, while launchOnIoPool swaps in a
 * fixed pool of eight threads created once for the whole file.
 */
package com.zentarix.client.utility.kt

import com.zentarix.sdk.network.networkcall.CallStatusListener
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

// Prints the exception and rethrows it
private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
    throwable.printStackTrace()
    throw throwable
}

/**
 * Because the handler is joined with +, the caller's dispatcher is kept. With the defaults the
 * block runs on Dispatchers.Default, and uncaught failures reach the handler.
 */
fun CoroutineScope.launchWithHandler(
    context: CoroutineContext = Dispatchers.Default,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
) = launch(context + exceptionHandler, start, block)

// Always runs on the shared I/O pool; context, listener and job are not used
fun CoroutineScope.launchOnIoPool(
    context: CoroutineContext = Dispatchers.Default,
    listener: CallStatusListener<*>,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    job: Job? = null,
    block: suspend CoroutineScope.() -> Unit
) = launch(ioDispatcher + exceptionHandler, start, block)

/**
 * These eight threads are shared by every launchOnIoPool call and are created once, along with the
 * file's other top-level values.
 */
private val ioDispatcher = newFixedThreadPoolContext(8, "ExtCam-io-thread-pool")
