/*
 * Saves a camera's sound detector settings in a coroutine tied to the given lifecycle, reporting
 * Prepared first and then Succeeded or Failed to the listener. Cameras with the cloud config
 * feature get a single config patch; others get separate plugin and microphone requests that run
 * side by side and are joined before reporting.
 */
@file:JvmName("SoundDetectorUpdateUtils")

package com.zentarix.client.utility

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.SoundDetector
import com.zentarix.sdk.network.data.v5.SoundDetectorSensitivity
import com.zentarix.sdk.network.data.v5.cameraconfig.MicrophoneConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.SoundDetectorConfigMapper
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature
import com.zentarix.sdk.network.data.v5.hasMuteSoundFeature
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

fun doSaveSoundDetectorSettings(
    lifecycle: Lifecycle,
    camera: Camera,
    api5Service: Api5Service,
    enabled: Boolean,
    sensitivity: Int,
    listener: (NetworkCallState<Void?>) -> Unit
) {
    lifecycle.coroutineScope.launch {
        listener(NetworkCallState.Prepared(null))
        val cloudConfigUsed = camera.hasCloudConfigFeature
        // True when the microphone is currently off: the cloud path negates the config flag (a
        // missing flag counts as not off), and the legacy path negates isSoundEnabled.
        val microphoneEnabled = if (cloudConfigUsed) camera.microphoneConfig.microphoneEnabledConfig?.isEnabled?.not() ?: false else camera.isSoundEnabled.not()
        // The microphone is switched on only when enabling detection on a camera that has the
        // mute-sound feature and is currently muted; disabling never touches it.
        val needEnableMicrophone = enabled && camera.hasMuteSoundFeature && microphoneEnabled
        if (cloudConfigUsed) {
            // All keys go into one map, so detector state, optional microphone state and
            // sensitivity are sent in a single update request.
            val patch = hashMapOf<String, Any?>()
            patch.putAll(SoundDetectorConfigMapper.createSoundDetectorEnabledPatch(enabled))
            if (needEnableMicrophone) {
                patch.putAll(MicrophoneConfigMapper.createMicrophoneEnabledPatch(true))
            }
            patch.putAll(SoundDetectorConfigMapper.createSoundDetectorSensitivityPatch(sensitivity))
            try {
                api5Service.updateCameraConfig(camera.id, patch, 1_000L, 4_000L)
                listener(NetworkCallState.Succeeded(null, null))
            } catch (e: NetworkError) {
                e.printStackTrace()
                listener(NetworkCallState.Failed(null, e))
            }
        } else {
            // Number of requests still running; success is reported once all of them are done
            val counter = AtomicInteger(1)
            var microphoneError: NetworkError? = null
            if (needEnableMicrophone) {
                // Two requests to wait for when the microphone call also runs.
                counter.set(2)
                // Child coroutine, so the microphone call runs alongside the detector call below;
                // a failure is recorded rather than thrown, so the counter still drops.
                launch {
                    try {
                        api5Service.setCameraMicrophoneSoundEnabled(camera.id, true).executeAsync()
                        counter.decrementAndGet()
                    } catch (e: NetworkError) {
                        microphoneError = e
                        counter.decrementAndGet()
                    }
                }
            }
            try {
                if (enabled) {
                    api5Service.updateSoundDetectorPlugin(
                        camera.id,
                        SoundDetector(
                            true,
                            SoundDetectorSensitivity.fromInt(sensitivity)
                        )
                    ).executeAsync()
                } else {
                    api5Service.disableSoundDetectorPlugin(camera.id).executeAsync()
                }
                counter.decrementAndGet()
                // Polls every 16 ms until the microphone child has finished, after which its
                // error, if any, is rethrown into the catch below and reported as Failed.
                while (counter.get() != 0) {
                    delay(16)
                }
                microphoneError?.let { throw it }
                listener(NetworkCallState.Succeeded(null, null))
            } catch (e: NetworkError) {
                listener(NetworkCallState.Failed(null, e))
            }
        }
    }
}
