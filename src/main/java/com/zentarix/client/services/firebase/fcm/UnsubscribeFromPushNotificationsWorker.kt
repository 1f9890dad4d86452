/*
 * Deletes the Firebase Messaging registration token as background work and reports the outcome to
 * the critical event logger, including the exception message on failure; a failure ends the work
 * without retry.
 */
package com.zentarix.client.services.firebase.fcm

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import analytics.AppEvent
import analytics.CriticalEventLogger
import analytics.CriticalFuncEvent
import app.extensions.rethrowIfCancelled
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import kotlinx.coroutines.tasks.await
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UnsubscribeFromPushNotificationsWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params), KoinComponent {

    private val statusReporter by inject<CriticalEventLogger>()

    override suspend fun doWork(): Result {
        try {
            Firebase.messaging.deleteToken().await()
        } catch (e: Exception) {
            // Any exception from the delete or the await lands here and is passed to
            // rethrowIfCancelled before being logged as a failed unsubscribe.
            e.rethrowIfCancelled()
            statusReporter.logEvent(
                CriticalFuncEvent(
                    AppEvent.FCM_UNSUBSCRIBE,
                    false,
                    "Reason: ${e.message}"
                )
            )
            return Result.failure()
        }
        statusReporter.logEvent(CriticalFuncEvent(AppEvent.FCM_UNSUBSCRIBE, true, null))
        return Result.success()
    }
}
