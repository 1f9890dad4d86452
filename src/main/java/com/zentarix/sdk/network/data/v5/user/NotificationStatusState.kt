package com.zentarix.sdk.network.data.v5.user

/**
 * The same as the notificationState property, for callers that call it as a function.
 */
fun NotificationStatus.getNotificationState(): NotificationState = notificationState
