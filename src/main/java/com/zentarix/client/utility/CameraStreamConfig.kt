/*
 * Extension helpers that flatten a camera's video stream parameter configs and map a boolean
 * config to a widget state. getAllStreamParameterConfigs walks the main then the sub stream mapper
 * and collects each one's resolution, bitrate and fps configs, skipping nulls; hasStreamConfigs is
 * true when any remain.
 */
package com.zentarix.client.utility

import com.zentarix.client.widget.NotifyStatusView.NotifyState
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraBooleanConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamParameterConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.VideoStreamConfigMapper

/**
 * Order is resolution, bitrate, fps; absent configs are dropped, so a mapper with none of them
 * yields an empty list.
 */
fun StreamConfigMapper.getStreamParameterConfigs(): List<StreamParameterConfig<*>> =
    listOfNotNull(
        resolutionConfig,
        bitrateConfig,
        fpsConfig
    )

fun VideoStreamConfigMapper.getAllStreamParameterConfigs(): List<StreamParameterConfig<*>> =
    getStreamConfigMappers().flatMap { it.getStreamParameterConfigs() }

fun VideoStreamConfigMapper.getStreamConfigMappers(): List<StreamConfigMapper> =
    listOf(
        mainStreamConfigMapper,
        subStreamConfigMapper,
    )

/**
 * Checks whether the camera supports OSD config.
 */
fun Camera.hasOsdConfig(): Boolean {
    // A null raw map counts as empty, so the result is then false.
    return rawConfigMap
        .orEmpty()
        .any { (configPath, _) -> configPath.startsWith("osd/") }
}

/**
 * Checks whether the camera has at least one stream config.
 */
fun Camera.hasStreamConfigs(): Boolean {
    return videoStreamConfigMapper.getAllStreamParameterConfigs().isNotEmpty()
}

fun CameraBooleanConfig?.toWidgetState(): NotifyState {
    // Branch order matters: a SYNCING or FAILED_TO_SYNC config shows Wait or Error even when
    // isEnabled is true, and a null config shows Off.
    return when {
        this == null -> NotifyState.Off
        state == CameraConfigState.SYNCING -> NotifyState.Wait
        state == CameraConfigState.FAILED_TO_SYNC -> NotifyState.Error
        isEnabled -> NotifyState.On
        else -> NotifyState.Off
    }
}
