@file:JvmName("NotificationSettingsUtil")

package com.zentarix.sdk.network.data.v5.notificationsettings

import com.zentarix.sdk.network.data.v5.user.NotificationState

fun MuteInfo.isAlertsMuted(): Boolean = notificationState is NotificationState.TurnedOff

/**
 * Channels are considered to be muted if some of them are switched off.
 */
val NotificationChannelsInfo.anyNotificationChannelTurnedOff: Boolean
    get() = this.channels?.let { it.email == false || it.push == false } == true

/**
 * Null channels, or both switches null, count as not turned on.
 */
val NotificationChannelsInfo.anyNotificationChannelTurnedOn: Boolean
    get() = this.channels?.let { it.email == true || it.push == true } == true

/**
 * Channels are considered to be turned off together only if all of them are turned off.
 */
val NotificationChannelsInfo.allNotificationChannelsTurnedOff: Boolean
    get() = this.channels?.let { it.email == false && it.push == false } == true

fun MuteInfo.isAlertsTemporaryMuted(): Boolean = notificationState is NotificationState.TurnedOff.Temporarily

val MuteInfo.notificationState: NotificationState
    get() {
        // Seconds are scaled to milliseconds; a null value becomes 0, which yields TurnedOn.
        val muteUntil = (this.muteUntil ?: 0L) * 1000
        return when {
            // Any negative value means muted with no end time, e.g. -1 gives Permanently.
            muteUntil < 0 -> NotificationState.TurnedOff.Permanently
            // A mute time that has already passed falls through to TurnedOn.
            muteUntil > System.currentTimeMillis() -> NotificationState.TurnedOff.Temporarily(muteUntil)
            else -> NotificationState.TurnedOn
        }
    }
