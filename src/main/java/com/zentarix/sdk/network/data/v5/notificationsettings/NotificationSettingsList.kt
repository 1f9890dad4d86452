package com.zentarix.sdk.network.data.v5.notificationsettings

import json.FieldName

/**
 * The list of items is required, while default may be absent.
 */
data class NotificationSettingsList(
    @field:FieldName("default")
    val default: NotificationSettings?,
    @field:FieldName("items")
    val items: List<NotificationSettings>
)
