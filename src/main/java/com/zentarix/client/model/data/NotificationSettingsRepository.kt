package com.zentarix.client.model.data

import app.livedata.AsyncLiveData
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsList

/** Notification settings of all cameras, and of one camera by its id. */
interface NotificationSettingsRepository {
    val notificationSettingsLiveData: AsyncLiveData<NotificationSettingsList>

    fun getCameraNotificationSettingsLiveData(camId: String): AsyncLiveData<NotificationSettings>

    fun requestUpdate()

    fun requestUpdate(camId: String)
}
