/*
 * Turns Picasso's callback-based fetch into a suspending call that returns the loaded bitmap, or
 * null on error. loadSync starts fetch with a one-off callback. When the callback fires, it
 * resumes the suspended caller, using an atomic flag so that later callbacks do nothing. On
 * success it reads the bitmap with a blocking get on the IO dispatcher. loadSyncWithTimeout adds a
 * time limit.
 */
package com.zentarix.client.utility.kt

import android.graphics.Bitmap
import com.squareup.picasso.Callback
import com.squareup.picasso.RequestCreator
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.Logger
import org.koin.core.context.GlobalContext

/**
 * Превращает callback RequestCreator в корутину
 * и возвращает результат как значение корутины.
 * При ошибке загрузки в корутину уходит null.
 */
public suspend fun RequestCreator.loadSync(): Bitmap? {
    val context: CoroutineContext = coroutineContext

    // The launch below is a child of the caller's Job, so cancelling the caller also cancels the
    // pending get.
    val scope = CoroutineScope(context)

    return suspendCoroutine { continuation ->
        val requestCreator = this

        val callback = object: Callback {
            private val log: Logger = GlobalContext.get().get()

            // Set once a callback has claimed the continuation, so that later callbacks return
            // early.
            private val isResumedOnce = AtomicBoolean(false)

            override fun onSuccess() {
                this.resume(false)
            }

            override fun onError() {
                this.resume(true)
            }

            private fun resume(withError: Boolean) {
                log.log("resume, withError =$withError context.isActive = ${context.isActive}, isResumedOnce.get() = ${isResumedOnce.get()}");

                // Callbacks arriving after the caller's context stops being active resume with null
                // without loading the bitmap.
                if(!context.isActive) {
                    // compareAndSet lets only the first callback that reaches this branch resume
                    // the continuation.
                    if(isResumedOnce.compareAndSet(false, true)) {
                        continuation.resume(null)
                    }
                    return
                }

                if(isResumedOnce.get()) {
                    return;
                }

                // Set before launching, so a callback that arrives while get() is still running
                // returns early instead of resuming again.
                isResumedOnce.set(true)

                scope.launch {
                    if(withError) {
                        continuation.resume(null)
                    }
                    else {
                        var bitmap: Bitmap? = null

                        // Здесь загружается результат, который мы потом возвращаем;
                        // get() блокирует поток, поэтому вызывается на Dispatchers.IO
                        bitmap = withContext(Dispatchers.IO) {
                            requestCreator.get()
                        }

                        log.log("bitmap = ${bitmap}")

                        continuation.resume(bitmap)
                    }
                }
            }
        }

        this.fetch(callback)
    }
}

/**
 * withTimeout throws TimeoutCancellationException when the bitmap does not arrive in time, rather
 * than returning null.
 */
public suspend fun RequestCreator.loadSyncWithTimeout(timeoutInMillis: Long): Bitmap? {
    return withTimeout(timeoutInMillis) {
        loadSync()
    }
}
