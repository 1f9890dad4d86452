/*
 * Gives a screen a camera server's current and available software version. When it is created, it
 * first publishes version data already held in the camera context, then asks the repository for
 * fresh data on the IO dispatcher. Results go through a replaying SharedFlow and progress through
 * a StateFlow, and both are shown as LiveData.
 */
package com.zentarix.client.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.zentarix.client.model.CameraContext
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.camera.SoftwareVersionUpdateInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SoftwareUpdateControllerViewModel(
    private val cameraContext: CameraContext,
    private val versionInfoRepository: VersionInfoRepository,
) : ViewModel(), KoinComponent {
    private val uiStateFlow = MutableStateFlow<ProgressState>(ProgressState.IdleState)
    /**
     * replay = 1 lets an observer that arrives late still get the latest version info.
     */
    private val updateFlow = MutableSharedFlow<VersionInfo?>(replay = 1)

    val uiState: LiveData<ProgressState>
        get() = uiStateFlow.asLiveData()
    val updateInfo: LiveData<VersionInfo?>
        get() = updateFlow.asLiveData()

    init {
        viewModelScope.launch {
            // Publishes the cached server info first so there is something to show while the
            // network request runs.
            val softwareVersionUpdateInfo = cameraContext.getServer().softwareVersionUpdateInfo

            updateFlow.emit(softwareVersionUpdateInfo.toVersionInfoOrDefault())
        }
        requestUpdateServerInfo()
    }

    fun requestUpdateServerInfo() {
        viewModelScope.launch { updateServer() }
    }

    private suspend fun updateServer() {
        withContext(Dispatchers.IO) {
            // Each request starts by resetting the state to Idle. On success the state moves to
            // Loading. Only a NetworkError leads to Done. Any other exception is not caught here.
            uiStateFlow.emit(ProgressState.IdleState)
            try {
                val versionInfo = versionInfoRepository.getServerVersionInfo(cameraContext.serverId)
                uiStateFlow.emit(ProgressState.LoadingState)
                updateFlow.emit(versionInfo)
            } catch (e: NetworkError) {
                e.printStackTrace()
                get<Logger>().error(e)
                uiStateFlow.emit(ProgressState.DoneState)
            }
        }
    }

    private fun SoftwareVersionUpdateInfo?.toVersionInfoOrDefault(): VersionInfo {
        if (this == null) return VersionInfo("0.0.0.0", null)

        return buildVersionInfo()
    }

    private fun SoftwareVersionUpdateInfo.buildVersionInfo(): VersionInfo {
        return VersionInfo(
                currentVersion = this.currentVersion ?: "0.0.0.0",
                newVersion = if (this.isUpdateAvailable) this.availableVersion else null
        )
    }

    companion object
}
