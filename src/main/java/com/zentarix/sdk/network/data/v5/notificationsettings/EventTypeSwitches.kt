/*
 * Nullable per-event-type on/off flags read by Gson, with doorbellCall mapped from the hyphenated
 * JSON key.
 */
package com.zentarix.sdk.network.data.v5.notificationsettings

import com.google.gson.annotations.SerializedName

data class EventTypeSwitches(
    val sound: Boolean?,
    val motion: Boolean?,
    val status: Boolean?,
    @field:SerializedName("doorbell-call")
    val doorbellCall: Boolean?
)
