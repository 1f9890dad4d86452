/*
 * Switches a camera's LED on or off in a lifecycle coroutine and reports progress through a
 * callback. The listener first gets Prepared, then Succeeded once the chosen request returns, or
 * Failed carrying the NetworkError. Cameras with the cloud config feature get a config patch;
 * others get an LED plugin update.
 */
@file:JvmName("LedUpdateUtils")

package com.zentarix.client.utility

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.Led
import com.zentarix.sdk.network.data.v5.cameraconfig.LedConfigMapper
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.launch

/**
 * Both timeouts are used only on the cloud config path, passed to updateCameraConfig in this
 * order.
 */
private const val LED_UPDATE_TIMEOUT_MILLIS = 1_000L
private const val LED_UPDATE_CONFIRMATION_TIMEOUT_MILLIS = 4_000L

/**
 * Updates the LED mode of a camera.
 * If the camera has cloud config feature, it will send patch for config.
 * Otherwise, it will update the LED plugin based on the state.
 */
fun updateCameraLedMode(
    lifecycle: Lifecycle,
    apiService: Api5Service,
    camera: Camera,
    ledOn: Boolean,
    listener: (NetworkCallState<*>) -> Unit
) {
    // The coroutine belongs to the lifecycle scope, so it is cancelled when the lifecycle is
    // destroyed, and the listener may then never get a final state.
    lifecycle.coroutineScope.launch {
        try {
            listener(NetworkCallState.Prepared<Unit>(null))
            val hasCloudConfig = camera.hasCloudConfigFeature
            if (hasCloudConfig) {
                val configPatch = LedConfigMapper.createEnablePatch(ledOn)
                apiService.updateCameraConfig(
                    camera.id,
                    configPatch,
                    LED_UPDATE_TIMEOUT_MILLIS,
                    LED_UPDATE_CONFIRMATION_TIMEOUT_MILLIS,
                )
            } else {
                val plugin = if (ledOn) Led.ON else Led.OFF
                apiService.updateLedPlugin(camera.id, plugin).executeAsync()
            }
            listener(NetworkCallState.Succeeded(null, null))
        } catch (e: NetworkError) {
            listener(NetworkCallState.Failed<Unit>(null, e))
        }
    }
}
