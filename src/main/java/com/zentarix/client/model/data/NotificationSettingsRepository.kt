/*
 * Offers notification settings in two styles. One is async live data, for all cameras or for one
 * camera, refreshed through the two requestUpdate overloads. The other is a state flow map
 * together with suspending loads that return the settings directly. The single-camera load may
 * return null.
 */
package com.zentarix.client.model.data

import app.livedata.AsyncLiveData
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsList
import kotlinx.coroutines.flow.StateFlow

/** Notification settings of all cameras, and of one camera by its id. */
interface NotificationSettingsRepository {
    val notificationSettingsLiveData: AsyncLiveData<NotificationSettingsList>

    fun getCameraNotificationSettingsLiveData(camId: String): AsyncLiveData<NotificationSettings>

    fun requestUpdate()

    fun requestUpdate(camId: String)

    /** The loaded settings, by camera id. */
    fun getNotificationSettings(): StateFlow<Map<String, NotificationSettings>>

    /** Loads the settings of all cameras; a failed call throws. */
    suspend fun updateAndGetNotificationSettings(): List<NotificationSettings>

    /** Loads the settings of one camera; a failed call throws. */
    suspend fun updateAndGetNotificationSettings(cameraId: String): NotificationSettings?
}
