/*
 * Turns a camera's cloud archive settings into ServiceState and ArchiveRecordingEntity values, and
 * changes a camera's cloud archive mode. Reads get the camera from camerasProvider and the user id
 * from userRepository, then pass both to currentArchiveRecordingState, which every read path uses.
 * The StateFlow variant starts from the cached camera and then follows the provider's camera flow
 * inside the caller's scope. Writes check the requested mode against the camera's available modes,
 * send it through the network SDK, and then store and refresh the camera in the provider.
 */
package com.zentarix.client.model.usecases

import app.archive.ArchiveRecordingEntity
import app.archive.ServiceState
import com.zentarix.client.common.model.RecordingMode
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.CloudArchiveMode
import com.zentarix.sdk.network.data.v5.isCloudArchiveActive
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.client.model.data.AppUserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import settings.ArchiveRecordingModeRepository

class ArchiveRecordingInteractorImpl : KoinComponent, ArchiveRecordingModeRepository {

    private val camerasProvider: CamerasProvider by inject()
    private val userRepository: AppUserRepository by inject()

    private fun Camera.currentArchiveRecordingState(
        userId: String?
    ): ServiceState {
        // Active only with cloud archive on and a known mode; managing needs the owner or an admin.
        val current = cloudArchiveMode.current
        // isCloudArchiveActive is compared to true, so a null value counts as inactive just like
        // false.
        return if (isCloudArchiveActive == true && current != null) {
            ServiceState.ServiceActive(
                currentMode = current.toArchiveRecordingEntity(),
                isManagingAvailable = owner == userId || permissions.contains(CameraPermissionTypes.ADMIN.value),
            )
        } else {
            ServiceState.ServiceInactive
        }
    }


    override suspend fun getAvailableCameraArchiveRecordingModes(
        cameraId: String
    ): List<ArchiveRecordingEntity> {
        val camera = camerasProvider.getOrFetchCamera(cameraId)

        val archiveRecordingModes = camera.cloudArchiveMode.available

        // Keeps the order of the available list; an empty list gives an empty result.
        return archiveRecordingModes.map { mode ->
            mode.toArchiveRecordingEntity()
        }
    }

    override fun getCameraArchiveModeAsStateFlow(
        cameraId: String,
        scope: CoroutineScope,
    ): StateFlow<ServiceState> {
        val camera = camerasProvider.getCamera(cameraId)
        // Only the cached camera is read here, with no fetch, so the first value may be inactive
        // until the camera flow emits.
        val cameraArchiveRecordingState = if (camera == null) {
            ServiceState.ServiceInactive
        } else {
            camera.currentArchiveRecordingState(userRepository.api5User?.id)
        }

        val archiveModeFlow = MutableStateFlow<ServiceState>(cameraArchiveRecordingState)
        // The collector runs until the caller's scope is cancelled; the returned flow is updated
        // only while it runs.
        scope.launch {
            camerasProvider.getCameraFlow(cameraId).collect { camera ->
                val userId = userRepository.api5UserFlow.first().id
                // Each camera emission first suspends until the user flow emits and takes its id,
                // so updates follow camera changes rather than later user changes.
                archiveModeFlow.value = camera.currentArchiveRecordingState(userId)
            }
        }

        return archiveModeFlow
    }

    override suspend fun getCameraArchiveRecordingMode(
        cameraId: String
    ): ServiceState {
        val camera = camerasProvider.getOrFetchCamera(cameraId)
        // Suspends until the user flow emits at least once.
        val userId = userRepository.api5UserFlow.first().id
        return camera.currentArchiveRecordingState(userId)
    }


    /**
     * MANUAL_ONLY and OFF both become RecordingMode.OFF, and the second entity argument is false
     * only for SYNC_LOCAL. For example, DETECTION gives (DETECTION, true) and SYNC_LOCAL gives
     * (SYNC_LOCAL, false).
     */
    private fun CloudArchiveMode.toArchiveRecordingEntity() = when (this) {
        CloudArchiveMode.OFF -> RecordingMode.OFF
        CloudArchiveMode.MANUAL_ONLY -> RecordingMode.OFF
        CloudArchiveMode.DETECTION -> RecordingMode.DETECTION
        CloudArchiveMode.CONTINUOUS -> RecordingMode.CONTINUOUS
        CloudArchiveMode.SYNC_LOCAL -> RecordingMode.SYNC_LOCAL
        CloudArchiveMode.ON_SCHEDULE -> RecordingMode.ON_SCHEDULE
    }.let { mode -> ArchiveRecordingEntity(mode, this != CloudArchiveMode.SYNC_LOCAL) }

    /**
     * Same mapping without the flag; setCameraArchiveRecordingMode uses it only to test the
     * requested mode.
     */
    private fun CloudArchiveMode.toArchiveRecordingModeEntity() = when (this) {
        CloudArchiveMode.OFF -> RecordingMode.OFF
        CloudArchiveMode.MANUAL_ONLY -> RecordingMode.OFF
        CloudArchiveMode.DETECTION -> RecordingMode.DETECTION
        CloudArchiveMode.CONTINUOUS -> RecordingMode.CONTINUOUS
        CloudArchiveMode.SYNC_LOCAL -> RecordingMode.SYNC_LOCAL
        CloudArchiveMode.ON_SCHEDULE -> RecordingMode.ON_SCHEDULE
    }

    /**
     * Reverse mapping, in which OFF is sent as MANUAL_ONLY rather than as CloudArchiveMode.OFF.
     */
    private fun RecordingMode.toRecordingScheduleModeEntity() = when (this) {
        RecordingMode.OFF -> CloudArchiveMode.MANUAL_ONLY
        RecordingMode.DETECTION -> CloudArchiveMode.DETECTION
        RecordingMode.CONTINUOUS -> CloudArchiveMode.CONTINUOUS
        RecordingMode.SYNC_LOCAL -> CloudArchiveMode.SYNC_LOCAL
        RecordingMode.ON_SCHEDULE -> CloudArchiveMode.ON_SCHEDULE
    }

    override suspend fun setCameraArchiveRecordingMode(cameraId: String, mode: RecordingMode) {
        val camera = camerasProvider.getOrFetchCamera(cameraId)
        val recordingModes = camera.cloudArchiveMode.available.map { it.toArchiveRecordingModeEntity() }
        // Example: available [MANUAL_ONLY, DETECTION] maps to [OFF, DETECTION], so OFF and
        // DETECTION pass, while CONTINUOUS throws before any network call.
        if (recordingModes.contains(mode).not()) {
            throw IllegalArgumentException(
                "recording mode for camera with id ${cameraId} is unavailable, " +
                        "it has ${camera.cloudArchiveMode.available} modes"
            )
        }
        val cloudArchiveMode = mode.toRecordingScheduleModeEntity()
        val networkSdk: ZentarixNetworkSdk = get()
        networkSdk.api5Service!!
            .setCloudArchiveMode(cameraId, cloudArchiveMode)
            .executeAsync()

        // After the server call returns, a copy of the camera with only the current mode changed
        // is stored in the provider, and then a refresh is requested for that camera.
        camerasProvider.setCamera(camera.copy(
            cloudArchiveMode = camera.cloudArchiveMode.copy(current = cloudArchiveMode)
        ))
        camerasProvider.refreshCamera(cameraId)
    }
}
