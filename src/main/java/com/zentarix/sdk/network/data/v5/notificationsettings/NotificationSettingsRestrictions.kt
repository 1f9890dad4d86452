/*
 * Restrictions that reuse the switch types to mark which channels and event types are available.
 */
package com.zentarix.sdk.network.data.v5.notificationsettings

import com.google.gson.annotations.SerializedName

data class NotificationSettingsRestrictions(
    @field:SerializedName("available_channels")
    val availableChannels: ChannelSwitches?,
    @field:SerializedName("available_event_types")
    val availableEventTypes: EventTypeSwitches?,
)
