package com.zentarix.sdk.network.data.v5.notificationsettings

import json.FieldName

/**
 * The same switch types are reused to mark which channels and event types may be set.
 */
data class NotificationSettingsRestrictions(
    @field:FieldName("available_channels")
    val availableChannels: ChannelSwitches?,
    @field:FieldName("available_event_types")
    val availableEventTypes: EventTypeSwitches?,
)
