@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs the block right away in the current thread with the thread context of [completion]
 * installed, and resumes [completion] if the block finished without suspending.
 */
public fun <T> (suspend () -> T).startImmediatelyInContext(
    completion: Continuation<T>
) {
    // Debug probes may wrap the completion, so every resume below goes to the returned one.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The context is installed only while the block runs synchronously. The finally restores
        // it even when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            (this as Function1<Continuation<T>, Any?>).invoke(actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // An exception thrown before the first suspension is delivered to the completion, not to
        // the caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will resume the completion itself later. Resuming here
    // too would resume it twice.
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Receiver variant of [startImmediatelyInContext].
 */
public fun <R, T> (suspend R.() -> T).startImmediatelyInContextWithReceiver(
    receiver: R,
    completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Runs the block right away in the current thread without touching the thread context,
 * and resumes [completion] if the block finished without suspending.
 */
public fun <T> (suspend () -> T).startImmediately(
    completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    // A suspend lambda takes its continuation as an extra last argument, hence the cast and direct
    // invoke.
    val value = try {
        (this as Function1<Continuation<T>, Any?>).invoke(actualCompletion)
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Receiver variant of [startImmediately].
 */
public fun <R, T> (suspend R.() -> T).startImmediatelyWithReceiver(
    receiver: R,
    completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Runs the block in this scope coroutine and returns its result, or [COROUTINE_SUSPENDED]
 * if the block or the scope's children are still running.
 */
internal fun <T, R> ScopeCoroutine<in T>.startImmediatelyOrReturn(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // A synchronous throw is wrapped, so it completes the scope through the same path as a
        // normal result.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // The block is done but child coroutines are still running; the scope completes when they
    // finish.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        // Rethrown with the stack trace recovered against the caller's continuation.
        throw recoverStackTrace(state.cause, uCont)
    }
    return state.unboxState()
}

/**
 * Like [startImmediatelyOrReturn], but a timeout raised by this very coroutine is not rethrown;
 * the block's own result is returned instead.
 */
internal fun <T, R> ScopeCoroutine<in T>.startImmediatelyOrReturnIgnoreOwnTimeout(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val exception = state.cause
        // Only a timeout raised by this very coroutine is absorbed. Any other failure, including
        // another coroutine's timeout, is rethrown.
        if (exception !is TimeoutCancellationException || exception.coroutine !== this) {
            throw recoverStackTrace(exception, uCont)
        }
        // When the block itself threw, that exception is rethrown. Otherwise the block's value is
        // returned despite the timeout.
        if (result is CompletedExceptionally) {
            throw recoverStackTrace(result.cause, uCont)
        }
        return result
    }
    return state.unboxState()
}
