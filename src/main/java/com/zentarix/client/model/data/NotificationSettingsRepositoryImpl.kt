/*
 * Keeps notification settings from the network API in three views: an async live data for the
 * whole list, per-camera async live data created on demand, and a StateFlow map keyed by camera
 * id. The suspend update methods fetch directly and refresh only the map. The requestUpdate
 * variants enqueue calls whose callbacks hop to the main dispatcher and write live data, map and
 * cached list together. Per-camera results also patch the matching item of the cached list so both
 * views agree.
 */
package com.zentarix.client.model.data

import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import app.livedata.isLoading
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsList
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.client.model.data.NotificationSettingsRepository
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent

class NotificationSettingsRepositoryImpl(
    private val logger: Logger,
    dispatchersProvider: DispatcherProvider,
) : NotificationSettingsRepository, KoinComponent {

    /**
     * Enqueue callbacks launch here so that all live data and map writes run on the main
     * dispatcher.
     */
    private val mainScope = CoroutineScope(Job() + dispatchersProvider.mainDispatcher)

    private val notificationSettingsMutableLiveData = MutableAsyncLiveData<NotificationSettingsList>()
    /**
     * One live data per camera id, created lazily and never removed; concurrent access is why a
     * ConcurrentHashMap is used.
     */
    private val idToNotificationsMapLiveData =
        ConcurrentHashMap<String, MutableAsyncLiveData<NotificationSettings>>()

    override val notificationSettingsLiveData: AsyncLiveData<NotificationSettingsList>
        get() = notificationSettingsMutableLiveData

    /**
     * Replaced with a new map on every change rather than mutated, so collectors of the StateFlow
     * see each update.
     */
    private val settingsByCamera = MutableStateFlow<Map<String, NotificationSettings>>(emptyMap())

    override fun getNotificationSettings(): StateFlow<Map<String, NotificationSettings>> = settingsByCamera.asStateFlow()

    override suspend fun updateAndGetNotificationSettings(): List<NotificationSettings> {
        // Both !! throw NullPointerException when the service or the result is null; the live data
        // views are not touched here.
        val list = getNetworkSdk().api5Service!!.getNotificationSettings().executeAsync()!!
        onListLoaded(list)
        return list.items
    }

    override suspend fun updateAndGetNotificationSettings(cameraId: String): NotificationSettings? {
        // A null result is passed back to the caller and leaves the map unchanged.
        val settings = getNetworkSdk().api5Service!!.getNotificationSettings(cameraId).executeAsync()
        if (settings != null) onCameraSettingsLoaded(cameraId, settings)
        return settings
    }

    /** Items without a cameraId are kept in the full list only. */
    private fun onListLoaded(list: NotificationSettingsList) {
        // Rebuilds the map from scratch, so cameras missing from the new list drop out; for
        // duplicate ids associateBy keeps the last, e.g. [A(cam1), B(null), C(cam1)] gives {cam1:
        // C}.
        settingsByCamera.value = list.items.filter { it.cameraId != null }.associateBy { it.cameraId!! }
    }

    private fun onCameraSettingsLoaded(camId: String, settings: NotificationSettings) {
        // Adding the pair yields a new map, overwriting any earlier entry for camId.
        settingsByCamera.value = settingsByCamera.value + (camId to settings)
    }

    override fun getCameraNotificationSettingsLiveData(camId: String): AsyncLiveData<NotificationSettings> =
        getCameraNotificationSettingsInternal(camId)

    private fun getCameraNotificationSettingsInternal(camId: String): MutableAsyncLiveData<NotificationSettings> {
        // On a miss, putIfAbsent returns the instance another thread stored first, or null when
        // ours won, in which case newCache is returned; either way all callers share one instance.
        return idToNotificationsMapLiveData[camId] ?: run {
            val newCache = MutableAsyncLiveData<NotificationSettings>()
            idToNotificationsMapLiveData.putIfAbsent(camId, newCache) ?: newCache
        }
    }

    override fun requestUpdate() {
        // A list request already marked loading is not issued again.
        if (notificationSettingsMutableLiveData.isLoading) {
            logger.log("requestUpdate skipped, still in progress")
            return
        }
        // With no service or call, nothing is enqueued and no state changes; the listener can fire
        // once per status change, each firing launching its own coroutine.
        getNetworkSdk().api5Service?.getNotificationSettings()?.enqueue { _, status, list, error ->
            mainScope.launch {
                // Written on every callback, so a later callback with a null error clears an
                // earlier one.
                notificationSettingsMutableLiveData.mutableError.value = error

                if (list != null) {
                    list.items.forEach {
                        // Items without a camera id get no per-camera live data.
                        val camId = it.cameraId ?: return@forEach
                        getCameraNotificationSettingsInternal(camId).mutableValue.value = it
                    }
                    notificationSettingsMutableLiveData.mutableValue.value = list
                    onListLoaded(list)
                }
                // In progress is true only while the status is PREPARED; any other status clears
                // it.
                notificationSettingsMutableLiveData.mutableInProgress.value =
                    status == CallStatusListener.CallStatus.PREPARED
            }
        }
    }

    override fun requestUpdate(camId: String) {
        if (getCameraNotificationSettingsLiveData(camId).isLoading) {
            logger.log("requestUpdate for camId = $camId skipped, still in progress")
            return
        }
        getNetworkSdk().api5Service?.getNotificationSettings(camId)?.enqueue { _, status, settings, error ->
            mainScope.launch {
                // Looked up again inside the callback, creating the live data if it is still
                // absent.
                val cameraNotificationLiveData = getCameraNotificationSettingsInternal(camId)
                cameraNotificationLiveData.mutableError.value = error

                if (settings != null) {
                    cameraNotificationLiveData.mutableValue.value = settings
                    onCameraSettingsLoaded(camId, settings)
                    val notificationSettingsList = notificationSettingsMutableLiveData.mutableValue.value
                    if (notificationSettingsList != null) {
                        // Matches on the returned settings' cameraId, e.g. list [cam1, cam2] with
                        // settings for cam2 gives index 1; if the list is not loaded or has no
                        // match, nothing is appended.
                        val index = notificationSettingsList.items.indexOfFirst { listItem ->
                            listItem.cameraId == settings.cameraId
                        }
                        if (index != -1) {
                            // A copy with a new items list is posted so that observers receive a
                            // new value instead of an in-place edit.
                            notificationSettingsMutableLiveData.mutableValue.value =
                                notificationSettingsList.copy(
                                    items = notificationSettingsList.items.toMutableList().apply {
                                        set(index, settings)
                                    }
                                )
                        }
                    }
                }
                cameraNotificationLiveData.mutableInProgress.value =
                    status == CallStatusListener.CallStatus.PREPARED
            }
        }
    }
}

/** Lets a lambda stand for the listener of [NetworkCall.enqueue]. */
private fun <T> NetworkCall<T>.enqueue(
    block: (NetworkCall<T>?, CallStatusListener.CallStatus, T?, NetworkError?) -> Unit
) = enqueue(object : CallStatusListener<T> {
    // Each status change of the call is forwarded unchanged to block.
    override fun onChanged(call: NetworkCall<T>?, status: CallStatusListener.CallStatus, value: T?, error: NetworkError?) =
        block(call, status, value, error)
})
