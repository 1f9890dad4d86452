package com.zentarix.sdk.network.data.v5.notificationsettings

import l6.c_2

/**
 * Every field except cameraId defaults to null and may be left unset.
 */
data class NotificationSettingsBody(
    @c_2("camera_id") val cameraId: String,
    @c_2("event_types") val eventTypes: EventTypeSwitches? = null,
    @c_2("channels") val channels: ChannelSwitches? = null,
    @c_2("schedule") val schedule: Map<String, Any>? = null,
    @c_2("mute_until") val muteUntil: Long? = null,
    @c_2("user") val user: String? = null
)
