package com.zentarix.sdk.network.data.v5.notificationsettings

import json.FieldName

data class NotificationSettings(
    @field:FieldName("user_id")
    val userId: String?,
    @field:FieldName("camera_id")
    val cameraId: String?,
    @field:FieldName("event_types")
    val eventTypes: EventTypeSwitches?,
    @field:FieldName("channels")
    val channelSwitches: ChannelSwitches?,
    @field:FieldName("restrictions")
    val restrictions: NotificationSettingsRestrictions?,
    @field:FieldName("mute_until")
    val muteUntil: Int?,
) {

    val anyNotificationChannelTurnedOn: Boolean
        get() {
            return channelSwitches?.email == true || channelSwitches?.push == true
        }

    val areNotificationChannelsTurnedOff: Boolean
        get() {
            // Null counts as neither on nor off, so this is not the negation of
            // anyNotificationChannelTurnedOn. The email check proves channelSwitches non-null, so
            // push needs no safe call.
            return channelSwitches?.email == false && channelSwitches.push == false
        }

    // A mute time of -1 means muted with no end
    val isAlertsMuted: Boolean
        get() {
            // muteUntil is compared in whole epoch seconds.
            val time = (System.currentTimeMillis() / 1000).toInt()
            // A muteUntil equal to the current second still counts as muted.
            return muteUntil != null && (muteUntil == -1 || muteUntil >= time)
        }

    val isAlertsTemporaryMuted: Boolean
        get() {
            val time = (System.currentTimeMillis() / 1000).toInt()
            // This excludes -1, since -1 is never above the current time, and a null muteUntil is
            // never muted.
            return (muteUntil ?: 0) > time
        }

}
