/*
 * Serves per-camera notification settings, falling back to the account default copied with the
 * camera's id when the camera has none. It also refreshes the repository in the background. A
 * coroutine started at construction waits updateDelayMillis and then loops forever, requesting a
 * full update only while the switch set by setPeriodicUpdateEnabled is on and the app is in the
 * foreground. Merged live data objects are cached per camera, so repeated calls for the same
 * camera share one instance.
 */
package com.zentarix.client.model.usecases

import app.livedata.AsyncLiveData
import app.livedata.ObservedLiveData
import app.livedata.hasData
import logging.Logger
import com.zentarix.client.common.AppState2 as AppState
import com.zentarix.client.common.AppStateProvider
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsList
import com.zentarix.client.model.data.NotificationSettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import settings.NotificationSettingsInteractor
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class NotificationSettingsInteractorImpl(
    dispatchersProvider: DispatcherProvider,
    private val notificationSettingsRepository: NotificationSettingsRepository,
    appLifeCycleRepository: AppStateProvider,
    logger: Logger,
    updateDelayMillis: Long = TimeUnit.SECONDS.toMillis(30),
) : NotificationSettingsInteractor {

    /**
     * The SupervisorJob keeps a failing child coroutine from cancelling the whole scope.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + dispatchersProvider.ioDispatcher)

    /**
     * Keyed by camera id. An entry is added only when the camera had no settings at the time of
     * the first request, and entries are never removed.
     */
    private val combinedData = HashMap<String, ObservedLiveData<NotificationSettings>>()

    /**
     * Off by default, so until setPeriodicUpdateEnabled(true) is called the loop only logs.
     */
    private val periodicUpdateSwitch = AtomicBoolean(false)

    init {
        mainScope.launch {
            delay(updateDelayMillis)
            // Conditions are re-checked on each tick. With the 30 second default, the first
            // request comes at the earliest 30 seconds after construction.
            while (true) {
                when {
                    !periodicUpdateSwitch.get() -> logger.log("settings update disabled")
                    appLifeCycleRepository.appStateLiveData.value != AppState.IN_FOREGROUND -> logger.log("settings delayed, app is not in foreground")
                    else -> notificationSettingsRepository.requestUpdate()
                }
                delay(updateDelayMillis)
            }
        }
    }

    override fun getCameraNotificationSettingsOrDefault(camId: String): AsyncLiveData<NotificationSettings> {
        val rawSettingsLiveData = notificationSettingsRepository.getCameraNotificationSettingsLiveData(camId)

        // Merged live data is built only when the camera currently has no value. Otherwise the
        // repository's live data is returned directly, with no default fallback.
        return if (rawSettingsLiveData.value.value == null) {
            // Once cached, the merged instance is returned for this camId even after real settings
            // have arrived.
            combinedData.getOrPut(camId) {
                ObservedLiveData<NotificationSettings>().apply {
                    observeSource(rawSettingsLiveData) { noveSettings: NotificationSettings? ->
                        mutableValue.value = noveSettings ?: getDefaultNotificationSettings(camId)
                    }

                    // The camera entry is re-read whenever the whole list changes, so the default
                    // fills in once the list and its default finish loading.
                    observeSource(notificationSettingsRepository.notificationSettingsLiveData) { _: NotificationSettingsList? ->
                        mutableValue.value =
                            notificationSettingsRepository.getCameraNotificationSettingsLiveData(camId).value.value
                                ?: getDefaultNotificationSettings(camId)
                    }
                }
            }
        } else {
            rawSettingsLiveData
        }
    }

    /**
     * Returns null when the list has not loaded yet or carries no default.
     */
    private fun getDefaultNotificationSettings(camId: String): NotificationSettings? {
        return notificationSettingsRepository.notificationSettingsLiveData.value.value
            ?.default
            ?.copy(
                cameraId = camId
            )
    }

    override fun requestUpdate(camId: String) {
        notificationSettingsRepository.requestUpdate(camId)
    }

    override fun setPeriodicUpdateEnabled(isEnabled: Boolean) {
        periodicUpdateSwitch.set(isEnabled)
        // Triggers one immediate update when there is no data yet, whether enabling or disabling.
        if (!notificationSettingsRepository.notificationSettingsLiveData.hasData()) {
            notificationSettingsRepository.requestUpdate()
        }
    }

    override fun requestUpdate() {
        notificationSettingsRepository.requestUpdate()
    }
}
