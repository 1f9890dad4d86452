/*
 * Saves a camera's microphone sensitivity and sound-mute choice to the server while a cancellable
 * progress dialog is shown. The public entry point reads the current camera from the feed and asks
 * for confirmation when muting. It then hands off to a coroutine launched in the activity's
 * lifecycle scope. There the sensitivity goes either into a config patch (cloud-config cameras) or
 * a plugin call, while the mute flag goes through its own call; both run concurrently and are
 * awaited together. On a NetworkError an error dialog offers a retry that restarts the whole flow
 * from the entry point.
 */
@file:JvmName("CameraFeedBinder")

package com.zentarix.client.ui

import androidx.lifecycle.lifecycleScope
import app.livedata.AsyncLiveData
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature
import com.zentarix.sdk.network.data.v5.hasSoundDetectorFeature
import com.zentarix.sdk.network.data.v5.cameraconfig.MicrophoneConfigMapper
import com.zentarix.sdk.network.data.v5.cameraconfig.SoundDetectorConfigMapper
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Save camera microphone settings to the server.
 *
 * If camera has cloud configuration feature, the sensitivity is sent as a config patch,
 * otherwise through the microphone sensitivity plugin. The sound mute setting is sent separately.
 */
fun saveCameraSettingsWithUi(
    baseActivity: BaseActivity,
    cameraFeed: AsyncLiveData<Camera>,
    soundMuteEnabled: Boolean?,
    newSensitivity: Int?,
    onSuccess: () -> Unit
) {
    // Null means "leave unchanged" for each setting, so with both null no request is sent and the
    // caller proceeds at once.
    if (soundMuteEnabled == null && newSensitivity == null) {
        // nothing to change
        onSuccess()
        return
    }

    // Takes a snapshot of the camera at call time; the feed must already hold a value or the !!
    // throws. Every request below uses this same snapshot.
    val camera = cameraFeed.value.value!!
    val configCacheExists = camera.hasSoundDetectorFeature

    // Only turning mute on needs confirmation; false or null goes straight to saving. Here the
    // save runs only from the dialog's button handler, so closing the dialog any other way saves
    // nothing.
    if (soundMuteEnabled == true) {
        // muting the sound has to be confirmed first
        MaterialDialog.Builder(baseActivity)
            .title(android.R.string.dialog_alert_title)
            .content(R.string.soundMute_alert)
            .negativeText(android.R.string.ok)
            .autoDismiss(true)
            .onNegative { _, _ ->
                launchSaveWithProgress(baseActivity, camera, newSensitivity, soundMuteEnabled,
                    configCacheExists, onSuccess, cameraFeed)
            }
            .build()
            .show()
    }
    else {
        launchSaveWithProgress(baseActivity, camera, newSensitivity, soundMuteEnabled,
            configCacheExists, onSuccess, cameraFeed)
    }

}

private fun launchSaveWithProgress(
    baseActivity: BaseActivity, camera: Camera, newSensitivity: Int?, soundMuteEnabled: Boolean?,
    configCacheExists: Boolean, onSaveSuccess: () -> Unit, cameraFeed: AsyncLiveData<Camera>
) {
    baseActivity.lifecycleScope.launch {
        // The dialog's cancel action cancels this launched coroutine, which surfaces as the
        // CancellationException caught and ignored below.
        val dialog = DialogHelper.buildCancellableDialog(baseActivity, 0,
            baseActivity.getString(R.string.vProgress_txtWaitNote),
            { cancel() }, false, false)
        dialog.show()

        val reqSender = getNetworkSdk()
            .getApi5Service()!!

        try {
            // coroutineScope waits for every async child and rethrows the first failure, so the
            // catch blocks below see errors from either request.
            coroutineScope {
            // requests run in parallel and are awaited afterwards
            val configJob: Deferred<*>?
            if (camera.hasCloudConfigFeature) {
                val patchSet = HashMap<String, Any?>()
                newSensitivity?.let {
                    patchSet.putAll(MicrophoneConfigMapper.createMicrophoneSensitivityPatch(it))
                }
                // When muting is turned on and the camera has the sound detector feature, the
                // patch also disables the sound detector; turning mute off adds nothing here.
                soundMuteEnabled?.let { soundMuteOn ->
                    if (soundMuteOn && configCacheExists) {
                        patchSet.putAll(
                            SoundDetectorConfigMapper
                                .createSoundDetectorEnabledPatch(false)
                        )
                    }
                }

                // An empty patch, for example sensitivity null and mute false, sends no config
                // request at all.
                configJob = if (patchSet.isNotEmpty()) {
                    async {
                        // The two millisecond arguments are 1000 and 4000.
                        reqSender.updateCameraConfig(
                            camera.id, patchSet,
                            TimeUnit.SECONDS.toMillis(1), TimeUnit.SECONDS.toMillis(4))
                    }
                } else {
                    null
                }

            } else {
                configJob = newSensitivity?.let {
                    async {
                        reqSender.updateMicrophoneSensitivityPlugin(camera.id, it).executeAsync()
                    }
                }
            }

            val soundJob = soundMuteEnabled?.let {
                async {
                    // The server flag means "sound enabled", the inverse of mute, so
                    // soundMuteEnabled true sends false.
                    reqSender.setCameraMicrophoneSoundEnabled(camera.id, !it).executeAsync()
                }
            }

            configJob?.await()
            soundJob?.await()
            }

            // Reached only after both requests finished without throwing.
            dialog.dismiss()
            onSaveSuccess()
        }
        catch (errCancelled: CancellationException) {
            // ignore
        }
        catch (err: NetworkError) {
            dialog.dismiss()
            DialogHelper.showNetworkErrorDialog(baseActivity, err, 0, R.string.Common_settingsSave_failed_message,
                object : DialogHelper.DialogListenerAdapter() {
                    override fun onRetry() {
                        // Retry re-runs the entry point, so the camera is read again from the feed
                        // and the mute confirmation appears again when muting.
                        saveCameraSettingsWithUi(baseActivity, cameraFeed, soundMuteEnabled, newSensitivity, onSaveSuccess)
                    }
                }, 0, 0)
        }

    }
}
