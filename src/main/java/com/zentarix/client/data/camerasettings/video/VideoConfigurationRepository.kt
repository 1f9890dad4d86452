/*
 * Keeps optimistic per-camera config overrides in a state flow and applies each patch through a
 * WorkManager job that is unique per camera. getVideoConfigurationUpdates lays the overrides over
 * the camera's raw config map and marks the overridden entries SYNCING. Once a patch job finishes,
 * any override that still holds that patch's value is dropped, so the camera's own value shows
 * again. Failures come from the first WorkInfo of the camera's unique work; forgetFailedPatchTypes
 * replaces a failed record by enqueuing a SuccessWorker under the same name.
 */
package com.zentarix.client.data.camerasettings.video

import androidx.lifecycle.asFlow
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamParameterConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.VideoStreamConfigMapper
import videoconfig.VideoPatchType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VideoConfigurationRepository(
    private val camerasProvider: CamerasProvider,
    private val workManager: WorkManager,
    private val coroutineScope: CoroutineScope
) {

    companion object {
        /**
         * One name per camera means REPLACE cancels an unfinished patch job for the same camera,
         * while jobs for other cameras run side by side.
         */
        private fun uniqueWorkName(cameraId: String) = "UpdateVideoConfiguration($cameraId)"
    }

    /**
     * Optimistic config values per camera, kept until the patch work has finished.
     */
    private val configsState = MutableStateFlow<Map<String, Map<String, Any>>>(emptyMap())

    /**
     * Acts only when the camera's current work is FAILED, so pending or running patch work is
     * never replaced here.
     */
    fun forgetFailedPatchTypes(cameraId: String) {
        coroutineScope.launch(Dispatchers.Main.immediate) {
            val workInfo = observeWorkInfoFlow(cameraId).first()
            if (workInfo?.state == WorkInfo.State.FAILED) {
                val workRequest = OneTimeWorkRequestBuilder<SuccessWorker>()
                    .addTag("VideoConfiguration")
                    .build()
                workManager.enqueueUniqueWork(
                    uniqueWorkName(cameraId),
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
            }
        }
    }

    /**
     * Emits at most one patch type, read from the failed work's output data, and an empty set in
     * any other state; distinctUntilChanged drops repeats caused by WorkInfo updates that don't
     * change the result.
     */
    fun getFailedPatchTypesUpdates(cameraId: String): Flow<Set<VideoPatchType>> {
        return observeWorkInfoFlow(cameraId)
            .map { workInfo ->
                workInfo?.takeIf { workInfo.state == WorkInfo.State.FAILED }
                    ?.let { with(VideoConfigurationWorker) { it.outputData.parsePatchType() } }
                    ?.let { patchType -> setOf(patchType) }
                    .orEmpty()
            }
            .distinctUntilChanged()
    }

    fun getVideoStreamConfigMapper(cameraId: String): VideoStreamConfigMapper? =
        camerasProvider.getCamera(cameraId)?.videoStreamConfigMapper

    fun getVideoConfigurationUpdates(cameraId: String): Flow<VideoStreamConfigMapper> {
        val camerasFlow = camerasProvider.getCameraFlow(cameraId)
        val configFlow = configsState.map { it[cameraId].orEmpty() }
        // Emits again whenever the camera or this camera's overrides change; configsState always
        // has a value, so the first output waits only on the camera flow.
        return combine(camerasFlow, configFlow) { camera, optimisticConfigs ->
            VideoStreamConfigMapper(buildOptimisticConfigs(camera, optimisticConfigs))
        }
    }

    fun <T : Any> patchVideoConfiguration(
        cameraId: String,
        config: StreamParameterConfig<T?>,
        newValue: T
    ) {
        coroutineScope.launch(Dispatchers.Main.immediate) {
            val patch = config.createPatch(newValue)

            // Update local optimistic state
            configsState.update { configs ->
                configs.updateIn {
                    // A later patch overwrites earlier override values for the same keys.
                    this[cameraId] = this[cameraId].orEmpty().updateIn { putAll(patch) }
                }
            }

            // Schedule configuration update
            val workRequest = OneTimeWorkRequestBuilder<VideoConfigurationWorker>()
                .addTag("VideoConfiguration")
                .setInputData(
                    VideoConfigurationWorker.buildInputData(
                        cameraId = cameraId,
                        cameraName = camerasProvider.getCamera(cameraId)?.name,
                        patchType = VideoPatchType(config.streamType, config.parameterType),
                        patch = patch,
                    )
                )
                .build()
            workManager.enqueueUniqueWork(
                uniqueWorkName(cameraId),
                ExistingWorkPolicy.REPLACE,
                workRequest
            )

            // Await configuration update
            workManager.getWorkInfoByIdLiveData(workRequest.id)
                .asFlow()
                .filterNotNull()
                .first { it.state.isFinished }

            // Update local optimistic state
            configsState.update { configs ->
                configs.updateIn {
                    val camConfigs = this[cameraId].orEmpty().updateIn {
                        // Removes a key only if it still holds this patch's value. For example,
                        // patch A sets a key to 2 and patch B sets it to 4 before A finishes; A's
                        // cleanup sees 4, not 2, and keeps B's override.
                        patch.forEach { (k, v) -> if (this[k] == v) remove(k) }
                    }
                    // Removing emptied cameras keeps the map free of entries that hold no
                    // overrides.
                    if (camConfigs.isNotEmpty()) this[cameraId] = camConfigs else remove(cameraId)
                }
            }
        }
    }

    fun cancelUpdates(cameraId: String) {
        camerasProvider.refreshCamera(cameraId)
    }

    private fun observeWorkInfoFlow(cameraId: String): Flow<WorkInfo?> {
        return workManager.getWorkInfosForUniqueWorkLiveData(uniqueWorkName(cameraId))
            .asFlow()
            .map { it.firstOrNull() }
    }

    private fun buildOptimisticConfigs(
        camera: Camera,
        optimisticConfigs: Map<String, Any>,
    ): Map<String, CameraConfig> {
        return camera.rawConfigMap.orEmpty().updateIn {
            optimisticConfigs.forEach { (key, optimisticValue) ->
                val cameraConfig = this[key] ?: return@forEach
                // A value that is already syncing keeps its earlier lastKnownValue, so the value
                // from before the first pending patch survives later patches.
                val lastKnownValue = cameraConfig.lastKnownValue ?: cameraConfig.value
                this[key] = cameraConfig.copy(
                    value = optimisticValue,
                    state = CameraConfigState.SYNCING,
                    lastKnownValue = lastKnownValue
                )
            }
        }
    }

    private fun <K, V> Map<K, V>.updateIn(update: MutableMap<K, V>.() -> Unit): Map<K, V> {
        // Builds a new map each time and leaves the receiver untouched, so StateFlow.update always
        // gets a fresh value to compare.
        return mutableMapOf<K, V>().also { it.putAll(this); it.update() }.toMap()
    }
}
