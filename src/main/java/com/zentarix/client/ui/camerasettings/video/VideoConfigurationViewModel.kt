/*
 * Exposes one camera's main and sub video stream settings as a StateFlow and sends user edits back
 * as patches. Repository config updates are turned into VideoConfigurationInfo, and streams are
 * marked failed when the repository reports failed patch types and nothing is syncing. Collecting
 * that flow flips loadingState. loadingState drives both a repeating cancelUpdates loop and the
 * CameraNotifier silence/clear calls. Edits go through updateParameter, which checks the sync
 * state, picks the stream mapper and skips values that would change nothing.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.extensions.registerCancellationHandler
import app.notifications.CameraNotifier
import app.text.NaturalOrder
import videoconfig.VideoPatchType
import com.zentarix.client.data.camerasettings.video.VideoConfigurationRepository
import com.zentarix.client.utility.getAllStreamParameterConfigs
import com.zentarix.client.utility.getStreamParameterConfigs
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamConfigType
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamParameterConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.VideoStreamConfigMapper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class VideoConfigurationViewModel(
    private val cameraId: String
) : ViewModel(), KoinComponent {
    private val settingsRepository: CameraNotifier by inject()
    private val configRepository: VideoConfigurationRepository by inject()
    /**
     * True only while videoConfigurationInfo's upstream is being collected, set by its onStart and
     * onCompletion.
     */
    private val loadingState = MutableStateFlow(false)

    init {
        viewModelScope.launch {
            // collectLatest cancels the running loop as soon as loadingState changes, so the loop
            // stops when loading turns false.
            loadingState.collectLatest {
                while (it) {
                    // Hack to update data till everything is synced
                    configRepository.cancelUpdates(cameraId)
                    // Calls cancelUpdates once every 10000 ms for as long as loading stays true.
                    delay(10000L)
                }
            }
        }

        viewModelScope.launch {
            // clearShown is handed to registerCancellationHandler as well as being called on every
            // false loading value.
            coroutineContext.registerCancellationHandler { settingsRepository.clearShown(cameraId) }
            loadingState.collect {
                if (it) {
                    settingsRepository.silence(cameraId)
                } else {
                    settingsRepository.clearShown(cameraId)
                }
            }
        }
    }

    /**
     * combine re-emits whenever either the config or the failed-type set changes. With
     * WhileSubscribed() and no timeout, upstream starts on the first subscriber and stops when the
     * last one leaves, toggling loadingState. Until the first emission the value is not syncing
     * and has no stream info.
     */
    val videoConfigurationInfo: StateFlow<VideoConfigurationInfo> =
        combine(
            configRepository.getVideoConfigurationUpdates(cameraId)
                .map { it.buildState() },
            configRepository.getFailedPatchTypesUpdates(cameraId)
        ) { info, failedPatchTypes ->
            // Failed patch types are ignored while the config is syncing
            if (!info.isSyncing && failedPatchTypes.isNotEmpty()) {
                // For example, a failed Main-stream patch with nothing syncing turns only
                // mainStreamInfo's state into FailedToSync.
                info.markFailedStreams(failedPatchTypes)
            } else {
                info
            }
        }
            .onStart { loadingState.value = true }
            .onCompletion { loadingState.value = false }
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(),
                VideoConfigurationInfo(false, null, null)
            )

    override fun onCleared() {
        super.onCleared()
        configRepository.forgetFailedPatchTypes(cameraId)
    }

    fun updateParameter(
        streamType: StreamType,
        parameterType: ParameterType<*>,
        newValue: Any
    ) {
        // Uses the current snapshot, so before any subscriber this is the initial value, whose
        // isSyncing is false.
        if (videoConfigurationInfo.value.isSyncing) {
            return
        }
        // Without a mapper for this camera the edit is dropped silently.
        val configMapper = configRepository.getVideoStreamConfigMapper(cameraId) ?: return
        val streamConfigMapper = configMapper.selectStream(streamType)
        @Suppress("UNCHECKED_CAST")
        when (parameterType) {
            // The casts throw ClassCastException if newValue's type does not match the parameter
            // type, Int for bitrate and frame rate, String for resolution.
            ParameterType.BitrateType -> streamConfigMapper.bitrateConfig?.pushParameter(newValue as Int)
            ParameterType.FrameRateType -> streamConfigMapper.fpsConfig?.pushParameter(newValue as Int)
            ParameterType.ResolutionType -> streamConfigMapper.resolutionConfig?.pushParameter(newValue as String)
        }
    }

    private fun VideoStreamConfigMapper.selectStream(streamType: StreamType) = when (streamType) {
        StreamType.Main -> mainStreamConfigMapper
        StreamType.Sub -> subStreamConfigMapper
    }

    private fun <T : Any> StreamParameterConfig<T?>.pushParameter(newValue: T) {
        // Sends a patch only if it would change something. For example, when SYNCED with value 30,
        // pushing 30 does nothing and pushing 25 patches. When FAILED_TO_SYNC, the check uses
        // lastKnownValue instead. Any other state always patches.
        when (state) {
            CameraConfigState.SYNCING -> return
            CameraConfigState.SYNCED -> if (newValue == value) return
            CameraConfigState.FAILED_TO_SYNC -> if (newValue == lastKnownValue) return
            else -> {}
        }
        configRepository.patchVideoConfiguration(cameraId, this, newValue)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> StreamParameterConfig<T?>.toParameterInfo(
        parameterType: ParameterType<T>
    ): ParameterInfo<T>? {
        // When FAILED_TO_SYNC with lastKnownValue 2048 and value 4096, 2048 is shown. If the
        // chosen value is null, the parameter is left out.
        val definedValue = if (state == CameraConfigState.FAILED_TO_SYNC && lastKnownValue != null) {
            lastKnownValue
        } else {
            value
        } ?: return null
        return ParameterInfo(
            parameterType,
            definedValue,
            when (parameterType) {
                // Resolutions are sorted with NaturalOrder.compareNatural. Bitrate and frame rate
                // keep the range's own order.
                ParameterType.ResolutionType -> (range as List<String>).sortedWith(NaturalOrder::compareNatural)
                ParameterType.BitrateType, ParameterType.FrameRateType -> range.toList()
            } as List<T>
        )
    }

    private fun StreamConfigMapper.buildStreamInfo(streamType: StreamType): StreamInfo? {
        // Determine available parameters
        val streamParameterConfigs = getStreamParameterConfigs()
        // A stream with no parameter configs yields null, so the UI gets no entry for it.
        if (streamParameterConfigs.isEmpty()) {
            return null
        }
        // Stream is syncing if at least one of entries is syncing
        val isStreamSyncing = streamParameterConfigs.any { config ->
            config.state == CameraConfigState.SYNCING
        }
        return StreamInfo(
            streamType,
            if (isStreamSyncing) {
                SyncState.Syncing
            } else {
                SyncState.Synced
            },
            resolutionConfig?.toParameterInfo(ParameterType.ResolutionType),
            bitrateConfig?.toParameterInfo(ParameterType.BitrateType),
            fpsConfig?.toParameterInfo(ParameterType.FrameRateType)
        )
    }

    /**
     * The top-level isSyncing covers every config of both streams, and updateParameter uses it to
     * block all edits.
     */
    private fun VideoStreamConfigMapper.buildState(): VideoConfigurationInfo {
        // Check if it's syncing
        val isSyncing = getAllStreamParameterConfigs().any { config ->
            config.state == CameraConfigState.SYNCING
        }
        return VideoConfigurationInfo(
            isSyncing,
            mainStreamConfigMapper.buildStreamInfo(StreamType.Main),
            subStreamConfigMapper.buildStreamInfo(StreamType.Sub)
        )
    }

    /**
     * Only the stream state changes. A null stream stays null, and both streams can be marked at
     * once.
     */
    private fun VideoConfigurationInfo.markFailedStreams(
        failedPatchTypes: Set<VideoPatchType>
    ): VideoConfigurationInfo {
        var result = this
        // Failed patch types are matched to streams only through their streamType.
        if (failedPatchTypes.any { it.streamType == StreamConfigType.Main }) {
            result = result.copy(
                mainStreamInfo = mainStreamInfo?.copy(state = SyncState.FailedToSync)
            )
        }
        if (failedPatchTypes.any { it.streamType == StreamConfigType.Sub }) {
            result = result.copy(
                subStreamInfo = result.subStreamInfo?.copy(state = SyncState.FailedToSync)
            )
        }
        return result
    }

    companion object

    /**
     * A factory is needed because the view model takes cameraId as a constructor argument.
     */
    class Factory(private val cameraId: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Always builds VideoConfigurationViewModel, whatever modelClass is asked for.
            return VideoConfigurationViewModel(cameraId) as T
        }
    }
}
