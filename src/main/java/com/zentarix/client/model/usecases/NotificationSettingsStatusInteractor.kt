/*
 * Exposes per-camera notification settings from the repository's StateFlow and keeps them current
 * by polling the repository every five seconds on a background coroutine. startUpdates launches
 * the polling loop under a replaceable Job, and stopUpdates cancels that Job, so the two can be
 * paired repeatedly. Readers either take snapshots of the current map or collect a per-camera
 * flow, while one-off refreshes go straight to the repository.
 */
package com.zentarix.client.model.usecases

import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.client.model.data.NotificationSettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class NotificationSettingsStatusInteractor(
    private val repository: NotificationSettingsRepository,
) {
    companion object {
        const val UPDATE_PERIOD_MILLIS = 5000L
    }

    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Parent of the polling loop; it is replaced in startUpdates once cancelled, because a
     * cancelled Job cannot start new children.
     */
    private var coroutineContext = Job()

    val notificationSettings: StateFlow<Map<String, NotificationSettings>> =
        repository.getNotificationSettings()

    /**
     * Emits null while the camera has no entry, and emits only when that camera's settings change,
     * not on every map update.
     */
    fun getNotificationsStatusUpdates(cameraId: String): Flow<NotificationSettings?> =
        notificationSettings.map { it[cameraId] }.distinctUntilChanged()

    fun startUpdates() {
        if (!coroutineContext.isActive) {
            coroutineContext = Job()
        }

        coroutineScope.launch(coroutineContext) {
            while (isActive) {
                try {
                    repository.updateAndGetNotificationSettings()
                } catch (_: Exception) {
                    // Failures are ignored; the next update is attempted after the delay
                }
                // The delay sits outside the try, so a cancellation during the wait ends the loop
                // instead of being swallowed by the catch.
                delay(UPDATE_PERIOD_MILLIS)
            }
        }
    }

    fun getNotificationStatuses(): Collection<NotificationSettings> {
        return notificationSettings.value.values
    }

    fun getNotificationsStatus(cameraId: String): NotificationSettings? {
        return notificationSettings.value[cameraId]
    }

    suspend fun updateAndGetNotificationSettings(): List<NotificationSettings> {
        return repository.updateAndGetNotificationSettings()
    }

    /**
     * Passes the camera id to the repository's refresh and returns its result for that camera.
     */
    suspend fun requestUpdate(cameraId: String): NotificationSettings? {
        return repository.updateAndGetNotificationSettings(cameraId)
    }

    fun stopUpdates() {
        coroutineContext.cancel()
    }
}
