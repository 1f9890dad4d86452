/*
 * Subscribes the signed-in user to FCM push notifications as WorkManager background work and
 * schedules that work. scheduleSubscription checks Play Services and the network SDK's access
 * token, stores the token owner's id as input data and enqueues the worker as unique work under
 * one name. doWork reads that id, asks FcmSubscription whether subscribing is possible, then
 * subscribes with the injected locale's language, reporting each outcome to the events tracker and
 * the critical event logger. A throwing or negative check fails the work, a false subscribe result
 * retries, and success cancels the unique work.
 */
package com.zentarix.client.services.firebase.fcm

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import analytics.AppEvent
import analytics.CriticalEventLogger
import analytics.CriticalFuncEvent
import app.extensions.registerCancellationHandler
import app.fcm.FcmEventsTracker
import logging.Logger
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.utility.AppUtils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Koin resolves the injected fields lazily, so nothing is looked up until doWork first uses them.
 */
class FcmSubscriptionWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters), KoinComponent {

    private val eventsTracker by inject<FcmEventsTracker>()
    private val userDataCache by inject<UserDataCache>()
    private val statusReporter by inject<CriticalEventLogger>()
    private val locale by inject<Locale>()

    override suspend fun doWork(): Result {

        return withContext(Dispatchers.IO) {
            // Track the subscription being stopped when the work is cancelled
            coroutineContext.registerCancellationHandler {
                eventsTracker.trackStopSubscription()
            }

            // The id comes from buildInputData; if it is absent, checkNotNull throws
            // IllegalStateException here, outside the try below, so it is not reported as an
            // impossible subscription.
            val currentUser = checkNotNull(inputData.getString(KEY_CURRENT_USER))
            val canSubscribe = try {
                FcmSubscription.canSubscribe(applicationContext, currentUser, eventsTracker)
            } catch (e: IllegalStateException) {
                logger.error("FCM Notifications: FcmSubscriptionService – IMPOSSIBLE WITH ERROR")
                logger.error(e)
                statusReporter.logEvent(
                    CriticalFuncEvent(
                        AppEvent.FCM_SUBSCRIBE_STARTED,
                        false,
                        "FcmSubscriptionService – IMPOSSIBLE WITH ERROR"
                    )
                )
                // A failure result is final, so WorkManager will not run this request again,
                // unlike the retry path further down.
                return@withContext Result.failure()
            }

            if (!canSubscribe) {
                // A plain negative answer is tracked as an "ignored" start, which keeps it apart
                // from the error path above.
                eventsTracker.trackStartSubscription("ignored")
                logger.info("FCM Notifications: FcmSubscriptionService – IMPOSSIBLE")
                statusReporter.logEvent(
                    CriticalFuncEvent(
                        AppEvent.FCM_SUBSCRIBE_STARTED,
                        false,
                        "FcmSubscriptionService – IMPOSSIBLE"
                    )
                )
                return@withContext Result.failure()
            }

            statusReporter.logEvent(
                CriticalFuncEvent(
                    AppEvent.FCM_SUBSCRIBE_STARTED,
                    true,
                    null
                )
            )
            eventsTracker.trackStartSubscription()

            // The try above covers only the eligibility check, so an exception thrown by subscribe
            // is not caught in this method.
            if (FcmSubscription.subscribe(
                    applicationContext,
                    currentUser,
                    locale.language,
                    userDataCache,
                    eventsTracker
                )
            ) {
                // Cancels the unique work under JOB_NAME and records it with caller "succeeded"
                // before the success itself is tracked.
                cancelAndTrack(applicationContext, "succeeded", eventsTracker)
                eventsTracker.trackSuccessSubscription()
                logger.info("FCM Notifications: FcmSubscriptionService – SUCCESS")
                Result.success()
            } else {
                logger.info("FCM Notifications: FcmSubscriptionService – RETRY")
                // A false result from subscribe lets WorkManager run the request again later under
                // its backoff policy.
                Result.retry()
            }
        }
    }

    companion object : KoinComponent {

        /**
         * Held in the companion so both the worker instance and the static scheduling helpers log
         * through the same injected Logger.
         */
        private val logger by inject<Logger>()

        private const val KEY_CURRENT_USER = "current_user"
        private const val JOB_NAME = "push_notifications_subscription"

        /**
         * Called both when scheduling and after a successful subscription; the caller string tells
         * the tracker which one cancelled the job.
         */
        fun cancelAndTrack(
            context: Context,
            caller: String,
            fcmEventsTracker: FcmEventsTracker
        ) {
            WorkManager.getInstance(context).cancelUniqueWork(JOB_NAME)
            fcmEventsTracker.trackCancelSubscription(caller)
        }

        /**
         * The key must match the one doWork reads, or the worker throws at its checkNotNull.
         */
        fun buildInputData(currentUser: String): Data = workDataOf(KEY_CURRENT_USER to currentUser)

        fun scheduleSubscription(context: Context, fcmEventsTracker: FcmEventsTracker) {
            if (!AppUtils.isPlayServicesAvailable(context)) {
                logger.debug("FCM Notifications: Ignore subscription: google play services not found or invalid")
                return
            }

            // Each early return leaves any previously enqueued job in place, because cancellation
            // happens only further down.
            if (!getNetworkSdk().hasAccessToken()) {
                logger.debug("FCM Notifications: Schedule subscription: Access token is empty")
                fcmEventsTracker.trackFinishScheduleSubscription("invalid access token")
                return
            }

            val user = getNetworkSdk().accessToken?.ownerId?.toString()
                ?: run {
                    logger.debug("FCM Notifications: Schedule subscription: User ID is empty")
                    fcmEventsTracker.trackFinishScheduleSubscription("invalid user id")
                    return
                }

            logger.debug("FCM Notifications: Schedule subscription for user")

            val data = buildInputData(user)

            val job = OneTimeWorkRequestBuilder<FcmSubscriptionWorker>()
                .addTag(FcmSubscriptionWorker::class.java.simpleName)
                .setInputData(data)
                .build()

            // REPLACE below would also drop existing work of this name; this explicit cancel
            // additionally records a "schedule" cancellation in the tracker.
            cancelAndTrack(context, "schedule", fcmEventsTracker)

            WorkManager.getInstance(context).enqueueUniqueWork(
                JOB_NAME,
                ExistingWorkPolicy.REPLACE,
                job
            )
            logger.debug("FCM Notifications: job scheduled")
        }

    }
}
