package com.zentarix.sdk.network.data.v5.user

interface NotificationStatus {
    val dndExpiresAt: Float
}

// dndExpiresAt is in seconds; a negative value means notifications are off for good.
val NotificationStatus.notificationState: NotificationState
    get() {
        // Example: -1.0 becomes -1000 ms, so Permanently; 0.0 becomes 0, never after now, so
        // TurnedOn.
        val dndExpiresAtMillis = (dndExpiresAt * 1000).toLong()
        return when {
            dndExpiresAtMillis < 0L -> NotificationState.TurnedOff.Permanently
            dndExpiresAtMillis > System.currentTimeMillis() -> NotificationState.TurnedOff.Temporarily(dndExpiresAtMillis)
            else -> NotificationState.TurnedOn
        }
    }
