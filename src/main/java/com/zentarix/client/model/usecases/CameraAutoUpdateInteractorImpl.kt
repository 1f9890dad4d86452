package com.zentarix.client.model.usecases

import androidx.lifecycle.Observer
import app.livedata.LiveDataProvider
import com.zentarix.client.common.AppState2 as AppState
import com.zentarix.client.common.AppStateProvider
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.logger.SdkLogger
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import settings.AutoUpdateController

/**
 * Реализация взаимодействия для автоматического обновления камеры.
 *
 * *Алгоритм*:
 * Создает {@link CameraUpdateJobInfo} в картиодж {@link #cameraUpdateJobsMap}
 * по вызову метода {@link #setAutoUpdateEnabled(String, long)}.
 * Отменяет корутину и помечает связанную с переданным id камеры запись как отключенную
 * по вызову метода {@link #setAutoUpdateDisabled(String)}
 */
class CameraAutoUpdateInteractorImpl : AutoUpdateController, KoinComponent, Observer<AppState> {

    private val camerasProvider: CamerasProvider by inject()

    private val appForegroundLifeCycleScopeProvider: LiveDataProvider by inject()

    /**
     * Картиджа сущностей {@link CameraUpdateJobInfo} с ключами для поиска в качестве идентификаторов камер.
     * см. также {@link #fireUpdateJob(String, long)}
     */
    private val cameraUpdateJobsMap = hashMapOf<String, CameraUpdateJobInfo>()

    private val logger: Logger by inject()

    init {
        val appStateProvider: AppStateProvider = get<AppStateProvider>()
        // This observer stays registered for the object's whole lifetime. LiveData also delivers
        // the current state at once if one is already set.
        appStateProvider.appStateLiveData.observeForever(this)
    }

    /**
     * Запускает корутину, обновляющую камеру с идентификатором cameraId каждые updateDelay мс.
     * Ошибки сети логируются, обновление продолжается.
     */
    private fun fireUpdateJob(cameraId: String, updateDelay: Long): Job {
            SdkLogger.debug("fireUpdateJobStart $cameraId")
            return this@CameraAutoUpdateInteractorImpl.appForegroundLifeCycleScopeProvider.source.launch {
                // Cancelling the job ends the loop here or inside delay, since both are
                // cancellation points.
                while (isActive) {
                    try {
                        camerasProvider.updateAndGetCamera(cameraId)
                    } catch (exception: NetworkError) {
                        // Only NetworkError is caught here. Any other exception ends this camera's
                        // job.
                        logger.error(exception)
                    }
                    delay(updateDelay)
                }
            }
    }

    override fun setAutoUpdateDisabled(cameraId: String) {

        val currentJobInfo = cameraUpdateJobsMap[cameraId]

        // An unknown cameraId is ignored. The entry is kept and marked disabled so onChanged does
        // not relaunch it.
        currentJobInfo?.run {
            updateJob.cancel()
            cameraUpdateJobsMap[cameraId] = copy(
                isEnabled = false
            )
        }
    }

    override fun setAutoUpdateEnabled(cameraId: String, updateDelay: Long) {

        val currentJobInfo = cameraUpdateJobsMap[cameraId]

        // The previous job is cancelled first so that only the new loop keeps updating this
        // camera.
        currentJobInfo?.run {
            updateJob.cancel()
        }

        cameraUpdateJobsMap[cameraId] = CameraUpdateJobInfo(
            updateDelay = updateDelay,
            isEnabled = true,
            updateJob = fireUpdateJob(cameraId, updateDelay)
        )
    }

    /**
     * При возвращении приложения на передний план корутины пересоздаются
     * для включенных сущностей [CameraUpdateJobInfo]
     */
    override fun onChanged(value: AppState) {
        if (value == AppState.IN_FOREGROUND) {
            // A new map is built and written back with putAll, so cameraUpdateJobsMap is not
            // changed while it is being iterated. Disabled entries keep their stored job
            // unchanged.
            cameraUpdateJobsMap.mapValues {
                if (it.value.isEnabled) {
                    it.value.copy(
                        updateJob = fireUpdateJob(it.key, it.value.updateDelay)
                    )
                } else {
                    it.value
                }
            }.also {
                cameraUpdateJobsMap.putAll(it)
            }
        }
    }

    /**
     * Единица измерения {@link #updateDelay} - милисекунда
     * @param isEnabled - статус использования корутины.
     * @param updateDelay - интервал обновления камеры в мс.
     * @param updateJob - ссылка на корутину.
     */
    private data class CameraUpdateJobInfo(
        val updateDelay: Long,
        val isEnabled: Boolean,
        val updateJob: Job
    )
}
