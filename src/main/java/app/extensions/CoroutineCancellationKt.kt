/*
 * Helpers for reacting to coroutine cancellation. Handlers fire only when a job completes with a
 * CancellationException. A caught exception is rethrown only when the current job is itself
 * cancelled.
 */
package app.extensions

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job

fun CoroutineContext.registerCancellationHandler(handler: (cause: CancellationException) -> Unit): DisposableHandle {
    // Fails with IllegalStateException when the context has no Job.
    val job = this[Job]
        ?: error("Cancellation handler $handler cannot be registered in context without a job: $this")
    return job.attachCancellationHandler(handler)
}

fun Job.attachCancellationHandler(handler: (cause: CancellationException) -> Unit): DisposableHandle {
    return invokeOnCompletion { throwable ->
        if (throwable is CancellationException) {
            handler(throwable)
        }
    }
}

suspend inline fun Throwable.rethrowIfCancelled() {
    val job = coroutineContext[Job]
    // A CancellationException that arrives while this job is still active is left for the caller
    // to handle.
    if (job != null && job.isCancelled && this is CancellationException) {
        throw this
    }
}
