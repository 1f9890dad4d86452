/*
 * Converts an infrared or night vision mode between three types: the settings IrMode, the IrLed
 * plugin value and the cloud config NighVisionMode. It also sends a mode change to a camera. Each
 * mapping is a one-to-one match of OFF, ON and AUTO. updateCameraIrLedMode reports progress to a
 * listener, first Prepared and then Succeeded or Failed. Whether the camera has the cloud config
 * feature decides which endpoint is used.
 */
package com.zentarix.client.utility

import com.zentarix.client.ui.IrLedSettingsController.IrMode
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.IrLed
import com.zentarix.sdk.network.data.v5.cameraconfig.NighVisionMode
import com.zentarix.sdk.network.data.v5.cameraconfig.NightVisionMapper
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun IrMode.toIrLed(): IrLed {
    return when (this) {
        IrMode.OFF -> IrLed.OFF
        IrMode.ON -> IrLed.ON
        IrMode.AUTO -> IrLed.AUTO
    }
}

fun IrLed.toSettingsMode(): IrMode {
    return when (this) {
        IrLed.OFF -> IrMode.OFF
        IrLed.ON -> IrMode.ON
        IrLed.AUTO -> IrMode.AUTO
    }
}

fun NighVisionMode.toSettingsModeFromNightVision(): IrMode {
    return when (this) {
        NighVisionMode.OFF -> IrMode.OFF
        NighVisionMode.ON -> IrMode.ON
        NighVisionMode.AUTO -> IrMode.AUTO
    }
}

fun IrMode.toNightVisionMode(): NighVisionMode {
    return when (this) {
        IrMode.OFF -> NighVisionMode.OFF
        IrMode.ON -> NighVisionMode.ON
        IrMode.AUTO -> NighVisionMode.AUTO
    }
}

/**
 * Runs inside a coroutine launched in scope, and the listener is called from that coroutine. Only
 * NetworkError is caught and turned into Failed; other exceptions propagate to the scope.
 */
fun updateCameraIrLedMode(
    scope: CoroutineScope,
    apiService: Api5Service,
    camera: Camera,
    newMode: IrMode,
    listener: (NetworkCallState<*>) -> Unit
) {
    scope.launch {
        try {
            listener(NetworkCallState.Prepared<Unit>(null))
            // Cloud-config cameras receive a night vision config patch, and the other cameras go
            // through the IR LED plugin endpoint, awaited with executeAsync.
            if (camera.hasCloudConfigFeature) {
                val configPatch = NightVisionMapper.createNightVisionPatch(
                    newMode.toNightVisionMode()
                )
                apiService.updateCameraConfig(camera.id, configPatch, 1000L, 4000L)
            } else {
                apiService.updateIrLedPlugin(camera.id, newMode.toIrLed()).executeAsync()
            }
            listener(NetworkCallState.Succeeded<Unit>(null, null))
        } catch (e: NetworkError) {
            listener(NetworkCallState.Failed<Unit>(null, e))
        }
    }
}
