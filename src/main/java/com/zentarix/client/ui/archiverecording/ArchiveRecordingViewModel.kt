/*
 * Drives a camera's archive-recording settings screen through a LiveData screen state and a
 * nullable navigation event for plan management. On creation it sets a placeholder state, computes
 * the real state once, enables periodic auto-update for the camera, and recomputes the state every
 * time the repository's archive-mode flow emits. Each computation combines account data, the
 * camera's service state, its available modes and its archive period, and a NetworkError falls
 * back to Ready. Clearing the ViewModel turns auto-update off again.
 */
package com.zentarix.client.ui.archiverecording

import com.zentarix.client.model.data.AfterLoginDataRepository
import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.archive.ServiceState
import com.zentarix.client.common.model.RecordingMode
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.recordingschedule.RecordingScheduleActivity
import com.zentarix.client.utility.WebUrlBuilder
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.archiveLimitDays
import app.device.PropertyHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.livedata.awaitFirstResult
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named
import settings.ArchiveRecordingModeRepository
import settings.AutoUpdateController
import java.util.concurrent.TimeUnit

/**
 * One instance serves a single camera; every repository and controller call is keyed by cameraId.
 */
class ArchiveRecordingViewModel(
    private val cameraId: String
) : ViewModel(), KoinComponent {

    private val archiveRepository: ArchiveRecordingModeRepository by lazy { get() }
    private val camerasInteractor: CamerasProvider by lazy { get() }
    private val accountRepository: AfterLoginDataRepository by lazy { get() }
    /**
     * Resolved eagerly at construction, unlike the lazily injected dependencies above.
     */
    private val appVersion: String = get<PropertyHolder<String>>(named("AppVersionHolder")).value

    private val autoUpdateManager: AutoUpdateController by lazy { get() }

    private val mutableScreenState = MutableLiveData<ArchiveRecordingState>()
    val screenState: LiveData<ArchiveRecordingState> = mutableScreenState

    /**
     * A null value means no pending navigation; the screen resets it through clearNavigationEvent
     * after handling.
     */
    private val mutableNavigationEvent = MutableLiveData<ManagePlanData?>()
    val navigationEvents: LiveData<ManagePlanData?> = mutableNavigationEvent

    init {
        loadScreenDataInitially()
        // Paired with setAutoUpdateDisabled in onCleared, so the 10-second refresh lasts only as
        // long as this ViewModel.
        autoUpdateManager.setAutoUpdateEnabled(cameraId, AUTO_UPDATE_PERIOD)
        viewModelScope.launch {
            // Every change of the camera's archive mode rebuilds the whole screen state
            archiveRepository.getCameraArchiveModeAsStateFlow(cameraId, this)
                .collect {
                    // A StateFlow delivers its current value as soon as collection starts, so this
                    // usually runs alongside the calculation launched by loadScreenDataInitially.
                    try {
                        mutableScreenState.value = calculateNewScreenState()
                    } catch (error: NetworkError) {
                        mutableScreenState.value = ArchiveRecordingState.Ready
                    }
                }
        }
    }

    private suspend fun calculateNewScreenState(): ArchiveRecordingState {
        // Suspends until the after-login data has its first result, before any work moves to the
        // Default dispatcher.
        val afterLoginData = accountRepository.afterLoginDataLiveData.awaitFirstResult()

        return withContext(Dispatchers.Default) {
            // Pay-as-you-go counts as active whenever fixed tariffs are not in use.
            val isPAYGActive = afterLoginData.usingFixedTariffs.not()
            val serviceState: ServiceState = archiveRepository.getCameraArchiveRecordingMode(cameraId)
            // The mode is read only from a ServiceActive state; any other ServiceState shows the
            // service-not-available screen.
            if (serviceState !is ServiceState.ServiceActive) {
                return@withContext ArchiveRecordingState.ServiceNotAvailable(isPAYGActive)
            }
            val currentMode = serviceState.currentMode
            val availableModes = archiveRepository.getAvailableCameraArchiveRecordingModes(cameraId)
            val currentCamera: Camera = camerasInteractor.updateAndGetCamera(cameraId)
            // A missing limit becomes 0, and toInt truncates fractions, so 7.9 days shows as 7.
            val storePeriodDaysCount = (currentCamera.archiveLimitDays ?: 0.0).toInt()

            return@withContext ArchiveRecordingState.DisplaySettings(
                currentMode,
                availableModes,
                storePeriodDaysCount,
                isPAYGActive,
                serviceState.isManagingAvailable
            )
        }
    }

    private fun loadScreenDataInitially() {
        // Sets a synchronous placeholder so observers see a state before the coroutine below
        // finishes.
        mutableScreenState.value = if (mutableScreenState.value != null && camerasInteractor.getCamera(cameraId) != null) {
            ArchiveRecordingState.Disabled
        } else {
            ArchiveRecordingState.Loading
        }

        viewModelScope.launch {
            try {
                mutableScreenState.value = calculateNewScreenState()
            } catch (error: NetworkError) {
                mutableScreenState.value = ArchiveRecordingState.Ready
            }
        }
    }

    /**
     * Stops the periodic update started in init for this camera.
     */
    override fun onCleared() {
        super.onCleared()
        autoUpdateManager.setAutoUpdateDisabled(cameraId)
    }

    fun openRecordingSchedule(activity: Activity) {
        RecordingScheduleActivity.start(activity)
    }

    /**
     * forceNoPrompt is true only while the screen is showing DisplaySettings; Loading, Ready and
     * other states give false.
     */
    fun requestManagePlan() {
        mutableNavigationEvent.value = ManagePlanData(
            cameraId,
            mutableScreenState.value is ArchiveRecordingState.DisplaySettings,
            appVersion,
            WebUrlBuilder.UrlSourceEvent.CameraCloudRecordingManage
        )
    }

    /**
     * LiveData replays its last value to new observers, so clearing it stops the event from firing
     * again.
     */
    fun clearNavigationEvent() {
        mutableNavigationEvent.value = null
    }

    /**
     * Leaves screenState alone; any refresh comes through the collector in init when the mode flow
     * emits.
     */
    suspend fun setRecordingMode(mode: RecordingMode) {
        archiveRepository.setCameraArchiveRecordingMode(cameraId, mode)
    }

    companion object {
        /**
         * 10 seconds, which is 10000 milliseconds.
         */
        private val AUTO_UPDATE_PERIOD = TimeUnit.SECONDS.toMillis(10)
    }
}
