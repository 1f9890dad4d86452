/*
 * Gson-parsed notification settings for a user and camera, with getters that derive channel state
 * from the switches and mute state from the mute deadline.
 */
package com.zentarix.sdk.network.data.v5.notificationsettings

import com.google.gson.annotations.SerializedName

data class NotificationSettings(
    @field:SerializedName("user_id")
    val userId: String?,
    @field:SerializedName("camera_id")
    val cameraId: String?,
    @field:SerializedName("event_types")
    val eventTypes: EventTypeSwitches?,
    @field:SerializedName("channels")
    val channelSwitches: ChannelSwitches?,
    @field:SerializedName("restrictions")
    val restrictions: NotificationSettingsRestrictions?,
    @field:SerializedName("mute_until")
    val muteUntil: Int?,
) {

    /**
     * Null switches or null flags count as off here.
     */
    val anyNotificationChannelTurnedOn: Boolean
        get() {
            return channelSwitches?.email == true || channelSwitches?.push == true
        }

    val areNotificationChannelsTurnedOff: Boolean
        get() {
            // Needs both flags explicitly false, so null switches or a null flag give false.
            return channelSwitches?.email == false && channelSwitches.push == false
        }

    // A mute time of -1 means muted with no end
    val isAlertsMuted: Boolean
        get() {
            // Now in epoch seconds, to compare with muteUntil.
            val time = (System.currentTimeMillis() / 1000).toInt()
            return muteUntil != null && (muteUntil == -1 || muteUntil >= time)
        }

    val isAlertsTemporaryMuted: Boolean
        get() {
            val time = (System.currentTimeMillis() / 1000).toInt()
            // Null and -1 both give false, so a mute with no end does not count as temporary.
            return (muteUntil ?: 0) > time
        }

}
