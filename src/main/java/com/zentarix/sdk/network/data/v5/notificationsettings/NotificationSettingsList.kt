/*
 * Gson-parsed settings response: an optional default entry plus a list of per-item settings.
 */
package com.zentarix.sdk.network.data.v5.notificationsettings

import com.google.gson.annotations.SerializedName

data class NotificationSettingsList(
    @field:SerializedName("default")
    val default: NotificationSettings?,
    @field:SerializedName("items")
    val items: List<NotificationSettings>
)
