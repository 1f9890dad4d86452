/*
 * Registers this device for push notifications with the backend and removes that registration.
 * canSubscribe runs the preconditions and is meant to be called before subscribe. subscribe gets
 * the FCM token and passes it to subscribeOnServer, which calls the backend with the user id, the
 * instance id and the token. When the backend call succeeds for the current user, the token is
 * stored in UserDataCache.lastRegisteredFcmToken; unsubscribe clears that value and hands the
 * backend removal to a WorkManager worker.
 */
package com.zentarix.client.services.firebase.fcm

import android.content.Context
import analytics.CriticalEventLogger
import analytics.CriticalFuncEvent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.fcm.FcmEventsTracker
import com.google.firebase.iid.FirebaseInstanceId
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.utility.AppUtils
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object FcmSubscription : KoinComponent {
    /**
     * Both dependencies are resolved lazily from Koin, so the object needs a started Koin
     * container before its first log or event call.
     */
    private val logger: Logger by inject()
    private val eventsTracker: CriticalEventLogger by inject()

    suspend fun subscribe(
        context: Context,
        userId: String,
        sessionKey: String,
        userDataCache: UserDataCache,
        fcmEventsTracker: FcmEventsTracker
    ): Boolean {
        logger.debug("FCM Notifications: FcmSubscriptionService job started with checks for user $userId")
        val newToken = FcmUtils.getFcmToken(context)
        logger.info("FCM Notifications: FcmSubscription – subscribe. New token $newToken")

        if (newToken.isNullOrBlank()) {
            logger.error("FCM Notifications: subscription failed, invalid token: $newToken")
            eventsTracker.logEvent(CriticalFuncEvent(analytics.AppEvent.FCM_SUBSCRIBE, success = false, message = "FCM Subscription token is empty"))
            return false
        }

        logger.debug("FCM Notifications: subscription started.")
        // This success event only means a non-blank token was obtained; the server outcome is
        // reported separately under FCM_SUBSCRIBE_ON_SERVER.
        eventsTracker.logEvent(CriticalFuncEvent(analytics.AppEvent.FCM_SUBSCRIBE, success = true, message = null))

        return subscribeOnServer(newToken, userId, sessionKey, userDataCache, fcmEventsTracker)
    }

    private suspend fun subscribeOnServer(
        firebaseToken: String,
        userId: String,
        sessionKey: String,
        userDataCache: UserDataCache,
        fcmEventsTracker: FcmEventsTracker
    ): Boolean {
        logger.debug("FCM Notifications: FcmSubscription – subscribeOnServer")

        // The Firebase instance id is sent as the device id, so the registration is keyed by app
        // installation rather than by token.
        val appInstanceId = FirebaseInstanceId.getInstance().id
        // Only the first four characters of the instance id are masked
        logger.debug("App instance id is ${appInstanceId.replace("^.{4}".toRegex(), "****")}")

        logger.info("FCM Notifications: FcmSubscription – subscribeOnServer – job started")
        val call = getNetworkSdk().api5Service!!.subscribeToPushNotifications(
            userId = userId,
            deviceId = appInstanceId,
            fcmToken = firebaseToken,
            appId = "YOUR_FIREBASE_APP_ID",
            language = sessionKey
        )
        try {
            // A null result returns false straight away, with no analytics event and no retry
            // tracked, unlike the exception path below.
            call.executeAsync() ?: return false

            // The owner of the access token is read again after the call because the signed-in
            // user may have changed meanwhile. On a mismatch the token is not cached and a retry
            // is tracked, yet the method still returns true.
            if (getNetworkSdk().accessToken?.ownerId?.toString() == userId) {
                eventsTracker.logEvent(CriticalFuncEvent(analytics.AppEvent.FCM_SUBSCRIBE_ON_SERVER, true, message = null))

                userDataCache.lastRegisteredFcmToken = firebaseToken
            } else {
                eventsTracker.logEvent(
                    CriticalFuncEvent(analytics.AppEvent.FCM_SUBSCRIBE_ON_SERVER,
                        success = false,
                        message = "can't dismiss - retry on unexpected user id"
                    )
                )
                fcmEventsTracker.trackRetrySubscription("can't dismiss - retry on unexpected user id")
            }
            logger.debug("FCM Notifications: subscription succeeded")
            return true
        } catch (e: Exception) {
            logger.debug("FCM Notifications: subscription request failed: ${e.message}.")
            eventsTracker.logEvent(
                CriticalFuncEvent(analytics.AppEvent.FCM_SUBSCRIBE_ON_SERVER,
                    success = false,
                    message = "FCM Notifications: subscription request failed: ${e.message}."
                )
            )
            fcmEventsTracker.trackRetrySubscription("E:$e")
            logger.debug("FCM Notifications: subscription failed: $e.")
            return false
        }
    }

    /**
     * Checks run in a fixed order: Play services, then an access token, then the token owner. The
     * first failure records its dismiss reason and returns false, so at most one reason is tracked
     * per call.
     */
    fun canSubscribe(context: Context, userId: String, fcmEventsTracker: FcmEventsTracker): Boolean {
        if (!AppUtils.isPlayServicesAvailable(context)) {
            logger.debug("FCM Notifications: Ignore subscription: google play services not found or invalid")
            fcmEventsTracker.trackDismissSubscription("no google services")
            return false
        }

        logger.debug("FCM Notifications: FcmSubscription – subscribe")

        if (!getNetworkSdk().hasAccessToken()) {
            logger.debug("FCM Notifications: registration ignored – no access token.")
            fcmEventsTracker.trackDismissSubscription("no api access")
            return false
        }

        // The owner id is compared as a string: owner 42 matches userId "42". A null accessToken
        // or ownerId gives null, which never equals userId, so the check fails.
        if (getNetworkSdk().accessToken?.ownerId?.toString() != userId) {
            logger.error("FCM Notifications: unexpected user id")
            fcmEventsTracker.trackDismissSubscription("unexpected user $userId")
            return false
        }

        return true

    }

    /**
     * firebaseToken is only logged here. The worker is enqueued without input data.
     */
    fun unsubscribe(context: Context, firebaseToken: String, userDataCache: UserDataCache) {
        if (!AppUtils.isPlayServicesAvailable(context)) {
            logger.debug("FCM Notifications: Ignore unsubscribing: google play services not found or invalid")
            return
        }

        logger.debug("FCM Notifications: unsubscribe started.")
        logger.info("FCM Notifications: FcmSubscription – unsubscribe started for $firebaseToken.")

        val request = OneTimeWorkRequest.Builder(UnsubscribeFromPushNotificationsWorker::class.java)
            .build()
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniqueWork(UnsubscribeFromPushNotificationsWorker::class.java.name, ExistingWorkPolicy.KEEP, request)

        logger.debug("FCM Notifications: unsubscribe - clear cache...")
        // The cached token is cleared right after enqueueing, without waiting for the worker to
        // finish or succeed.
        userDataCache.lastRegisteredFcmToken = null
        logger.debug("FCM Notifications: unsubscribe - clear cache OK.")
    }
}
