/*
 * Routes Firebase Cloud Messaging callbacks. Each push is recorded with its message id by
 * FcmEventsTracker, then handed to CloudMessagingHandler. Deleted messages and send errors are
 * only recorded. A new token is recorded as the reason for scheduling, and FcmSubscriptionWorker
 * is then scheduled to subscribe again.
 */
package com.zentarix.client.services.firebase.fcm

import app.fcm.FcmEventsTracker
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject

/**
 * The app's Cloud Messaging service: pushes go to [CloudMessagingHandler], lost and failed
 * messages are tracked, and a new token schedules the subscription again.
 */
class CloudMessagingService : FirebaseMessagingService() {
    private val cloudMessagingHandler by inject<CloudMessagingHandler>()
    private val fcmEventsTracker by inject<FcmEventsTracker>()

    override fun onMessageReceived(message: RemoteMessage) {
        // Tracking comes before handling, so a push is recorded even if handling throws.
        fcmEventsTracker.trackPushNotificationReceived(message.messageId)
        cloudMessagingHandler.handleCloudMessage(message)
    }

    override fun onDeletedMessages() {
        fcmEventsTracker.trackDeletedMessages()
    }

    override fun onSendError(messageId: String, exception: Exception) {
        fcmEventsTracker.trackSendError(exception.message)
    }

    override fun onNewToken(token: String) {
        fcmEventsTracker.trackStartScheduleSubscription("onNewToken")
        FcmSubscriptionWorker.scheduleSubscription(applicationContext, fcmEventsTracker)
    }
}
