/*
 * Exposes the notification state as a StateFlow, so a collector gets the current value at once and
 * then every change.
 */
package com.zentarix.client.model.data

import com.zentarix.sdk.network.data.v5.user.NotificationState
import kotlinx.coroutines.flow.StateFlow

/** The user's notification state, null while unknown. */
interface NotificationStateSource {
    val notificationState: StateFlow<NotificationState?>
}
