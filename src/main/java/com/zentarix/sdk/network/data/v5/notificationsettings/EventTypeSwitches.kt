package com.zentarix.sdk.network.data.v5.notificationsettings

import json.FieldName

/**
 * The doorbellCall field is read from the hyphenated key "doorbell-call".
 */
data class EventTypeSwitches(
    val sound: Boolean?,
    val motion: Boolean?,
    val status: Boolean?,
    @field:FieldName("doorbell-call")
    val doorbellCall: Boolean?
)
