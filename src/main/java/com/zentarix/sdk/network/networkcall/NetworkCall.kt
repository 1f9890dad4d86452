/*
 * Wraps a Retrofit call so its outcome reaches one listener as PREPARED, then one terminal status.
 * enqueue stores the listener, posts PREPARED, starts the current native call and registers with
 * the SDK's timeout handler. Results travel through a NetworkCallHandler, and from there to
 * postStatus, which filters repeats and notifies the global observable and then the listener.
 * Retries and restarts clone the native call into calls, so currentCall is always the newest
 * attempt. All shared state is guarded by the calls monitor, and JVM monitors are reentrant, so
 * the nested locking in these methods does not deadlock.
 */
package com.zentarix.sdk.network.networkcall

import android.os.Handler
import android.os.Looper
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.NetworkErrorAdapterException
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.utils.isTestRun
import logging.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine

class NetworkCall<T>(
    internal val zentarixNetworkSdk: ZentarixNetworkSdk,
    call: Call<T>,
    val isAuthRequired: Boolean,
    @JvmField internal val log: Logger
) {
    companion object {
        val SYNC_CALL_TIMEOUT = ZentarixNetworkSdk.modifiedTimeout(2)
    }

    /**
     * Holds every native attempt in order: the first call plus one clone per retry or restart, so
     * callsCount counts attempts.
     */
    @JvmField
    internal val calls = mutableListOf(call)
    /**
     * Read as a property from Kotlin and as isCanceled() from Java.
     */
    @Volatile
    var isCanceled = false
        private set
    /**
     * Set by enqueue and reused by restart; while it is null, postStatus posts nothing.
     */
    private var outerCallback: CallStatusListener<T>? = null
    /**
     * Statuses already posted to the listener. Used to allow one PREPARED and then one terminal
     * status.
     */
    private val postedStatuses = mutableListOf<CallStatusListener.CallStatus>()
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    val currentCall: Call<T>
        get() = synchronized(calls) {
            calls.last()
        }

    val callsCount: Int
        get() = calls.size

    init {
        synchronized(calls) {
            log.log("$this::${calls.size}::${currentCall.request().url()}; Created")
        }
    }

    /**
     * Retrofit calls run only once, so each new attempt needs a fresh clone of the latest one.
     */
    private fun cloneNativeCall() {
        synchronized(calls) {
            val clonedCall = currentCall.clone()

            calls.add(clonedCall)
        }
    }

    /**
     * A canceled call ignores enqueue entirely, so its listener is neither stored nor notified.
     */
    fun enqueue(callback: CallStatusListener<T>) {
        synchronized(calls) {
            if (isCanceled.not()) {
                outerCallback = callback
                val handler = NetworkCallHandler(
                    zentarixNetworkSdk,
                    this,
                    log
                )
                postStatus(CallStatusListener.CallStatus.PREPARED, null, null)
                doEnqueue(handler)

                zentarixNetworkSdk.callsTimeoutHandler.handleCall(this)
            }
        }
    }

    /**
     * Blocks the calling thread until a terminal status arrives, then returns the value or throws
     * the error; PREPARED is ignored.
     */
    fun execute(): T? {
        val latch = CountDownLatch(1)
        var result: T? = null
        var err: NetworkError? = null

        if (isCanceled) throw CallCanceledError()
        enqueue(object : CallStatusListener<T> {
            override fun onChanged(call: NetworkCall<T>?, status: CallStatusListener.CallStatus, value: T?, error: NetworkError?) {
                when (status) {
                    CallStatusListener.CallStatus.FAILED -> {
                        err = error
                        latch.countDown()
                    }
                    CallStatusListener.CallStatus.SUCCEEDED -> {
                        result = value
                        latch.countDown()
                    }
                    else -> { /* do nothing */ }
                }
            }
        })

        latch.await()
        err?.let { throw it }
        return result
    }

    /**
     * Suspends until a terminal status arrives. Canceling the coroutine also cancels the network
     * call.
     */
    suspend fun executeAsync(): T? = suspendCancellableCoroutine { cont ->
        val lock = AtomicBoolean(false)
        cont.invokeOnCancellation {
            if (it is CancellationException) cancel()
        }

        enqueue(object : CallStatusListener<T> {
            override fun onChanged(call: NetworkCall<T>?, status: CallStatusListener.CallStatus, value: T?, error: NetworkError?) {
                // Once the coroutine is no longer active, late statuses are dropped instead of
                // resuming it.
                if (cont.context.isActive.not()) return

                // postStatus can let two terminal statuses through, so the flag makes sure the
                // continuation resumes at most once.
                if (status.isCompleted() && lock.compareAndSet(false, true)) {
                    when (status) {
                        CallStatusListener.CallStatus.FAILED ->
                            cont.resumeWithException(error ?: RuntimeException("Call failed"))
                        CallStatusListener.CallStatus.SUCCEEDED ->
                            cont.resume(value)
                        else -> {
                            /* do nothing */
                        }
                    }
                }
            }
        })
    }

    fun request() = synchronized(calls) { currentCall.request() }

    /**
     * Posts FAILED with CallCanceledError, which reaches the listener only if no terminal status
     * was posted yet.
     */
    fun cancel() = synchronized(calls) {
        currentCall.cancel()
        isCanceled = true
        postStatus(CallStatusListener.CallStatus.FAILED, null, CallCanceledError())
    }

    /**
     * Throws if enqueue was never called. Otherwise it cancels the current attempt, which may post
     * FAILED to the listener. It then clones the native call, clears the posted statuses and
     * enqueues again, so a new PREPARED and terminal pair can be posted.
     */
    @Throws(IllegalStateException::class)
    fun restart() {
        val outerCallback = this.outerCallback
            ?: throw IllegalStateException("The call wasn't enqueued.")
        synchronized(calls) {
            cancel()
            cloneNativeCall()
            postedStatuses.clear()
            // This must be reset before enqueue, because enqueue does nothing while isCanceled is
            // true.
            isCanceled = false

            enqueue(outerCallback)
        }
    }

    /**
     * Results go to the handler, not straight to the listener. Transport failures become a
     * NetworkError, either converted from NetworkErrorAdapterException or wrapped in
     * ExceptionError. Non-2xx responses are parsed from the error body together with the HTTP
     * code.
     */
    private fun doEnqueue(handler: NetworkCallHandler<T>) {
        synchronized(calls) {
            currentCall.enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    val e: NetworkError = if (t is NetworkErrorAdapterException) {
                        t.toNetworkError()
                    } else {
                        ExceptionError(t, message = t.message ?: "Unknown error")
                    }
                    handler.onChanged(this@NetworkCall, CallStatusListener.CallStatus.FAILED, error = e)
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    if (response.isSuccessful) {
                        handler.onChanged(this@NetworkCall, CallStatusListener.CallStatus.SUCCEEDED, response.body())
                    } else {
                        val body = response.errorBody()!!.string()
                        handler.onChanged(this@NetworkCall, CallStatusListener.CallStatus.FAILED, error = NetworkError.fromErrorBody(body, response.code()))
                    }
                }
            })
        }
    }

    /**
     * Starts a new attempt on a clone without posting PREPARED again, passing the token-refresh
     * flag and the remaining tries to the new handler; a canceled call is not retried.
     */
    internal fun retry(triedUpdateAccessToken: Boolean, triesLeft: Int) {
        synchronized(calls) {
            if (isCanceled.not()) {
                cloneNativeCall()
                val handler = NetworkCallHandler(
                    zentarixNetworkSdk,
                    this,
                    log,
                    triedUpdateAccessToken = triedUpdateAccessToken,
                    triesLeft = triesLeft
                )

                doEnqueue(handler)
            }
        }
    }


    /**
     * Allows PREPARED only as the first status, and a terminal status only while at most one
     * status has been posted. For example, PREPARED is accepted (size 0 to 1), FAILED is accepted
     * (size 1 to 2), and a later SUCCEEDED is dropped because the size is 2.
     */
    internal fun postStatus(status: CallStatusListener.CallStatus, value: T?, error: NetworkError?) =
        outerCallback?.let { outerCallback ->
            synchronized(calls) {
                val size = postedStatuses.size
                //noinspection when
                val doPostStatus = when {
                    status == CallStatusListener.CallStatus.PREPARED && size == 0 -> true
                    status.isCompleted() && size <= 1 -> true
                    else -> false
                }

                if (doPostStatus) {
                    postedStatuses.add(status)
                    // A finished call is taken off the timeout handler's list.
                    if (status.isCompleted()) {
                        zentarixNetworkSdk.callsTimeoutHandler.removeCall(this)
                    }

                    // Listeners are notified on the main thread: directly when already on it or
                    // when isTestRun is set, otherwise through a posted message.
                    if (isNeedToBeCalledImmediately()) {
                        notifyStatus(status, value, error, this, outerCallback)
                    } else {
                        mainThreadHandler.post {
                            notifyStatus(status, value, error, this, outerCallback)
                        }
                    }
                }
            }
        }

    private fun isNeedToBeCalledImmediately() =
        mainThreadHandler.looper.thread == Thread.currentThread() || isTestRun

    /**
     * The global observable is notified before the call's own listener; the cast to
     * NetworkCall<Any> is unchecked.
     */
    private fun notifyStatus(status: CallStatusListener.CallStatus, value: T?, error: NetworkError?, call: NetworkCall<T>, listener: CallStatusListener<T>) {
        val message = when (status) {
            CallStatusListener.CallStatus.PREPARED -> "proceed: $status"
            CallStatusListener.CallStatus.SUCCEEDED -> "proceed: $status, value: $value"
            CallStatusListener.CallStatus.FAILED -> "proceed: $status, error: $error, message: ${error?.message}"
        }
        synchronized(calls) {
            log.log("$call::${calls.size}::${call.currentCall.request().url()}; $message")
        }
        @Suppress("UNCHECKED_CAST")
        zentarixNetworkSdk.globalCallObservable.innerListener.onChanged(call as NetworkCall<Any>, status, value, error)
        listener.onChanged(call, status, value, error)
    }

    fun postUnexpectedAccessTokenUpdate(e: NetworkError?) {
    }

    internal fun logCall(message: String) {
        synchronized(calls) {
            log.log("$this::${calls.size}::${currentCall.request().url()}; $message")
        }
    }
}
