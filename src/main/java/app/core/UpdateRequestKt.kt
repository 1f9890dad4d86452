/*
 * Turns requestLayouts into a suspending call by passing it the continuation inside a
 * ContinuationCallListener. A false return resumes the caller at once with an ExceptionError.
 */
package app.core

import com.zentarix.client.common.ContinuationCallListener
import com.zentarix.sdk.network.data.error.ExceptionError
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

suspend fun CameraLayoutRepository.requestUpdate(): Boolean =
    suspendCancellableCoroutine { continuation ->
        if (!requestLayouts(ContinuationCallListener(continuation))) {
            continuation.resumeWithException(ExceptionError(RuntimeException("Can't request update")))
        }
    }
