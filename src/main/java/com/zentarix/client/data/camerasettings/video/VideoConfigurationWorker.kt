/*
 * Applies a video configuration patch to one camera in the background and reports the outcome as a
 * notification. Callers build the input with buildInputData, which stores the camera id, an
 * optional name, the stream and parameter type names, and the patch as JSON. doWork decodes that
 * input, sends the patch through the SDK's api5 service, then calls updateAndGetCamera on
 * CamerasProvider. A missing service, a NetworkError or an unsynced stream config ends in an error
 * notification and failure; otherwise a success notification is shown. Each returned Result
 * carries the two type names, which parsePatchType turns back into a VideoPatchType.
 */
package com.zentarix.client.data.camerasettings.video

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import camerasettings.CameraSettingsScreen
import com.extcam.cameraviewer.R
import com.google.gson.Gson
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.features.router.RouteController
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamConfigType
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamParameterConfigType
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.notifications.CameraNotifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import videoconfig.VideoPatchType

class VideoConfigurationWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params), KoinComponent {

    private val cameraSettings: CamerasProvider by inject()
    private val notifier: CameraNotifier by inject()

    override suspend fun doWork(): Result = withContext(Dispatchers.Main) {
        // The input must come from buildInputData. A missing id or patch makes these lines throw
        // instead of returning a Result.
        val cameraId = inputData.getString(KEY_CAMERA_ID)!!
        val patch = defaultGson.fromJson<Map<String, Any?>>(
            inputData.getString(KEY_PATCH), PatchMapTypeToken().getType()
        )!!
        // The stream and parameter types are copied to the output on every returned path, so
        // observers can call parsePatchType on the result whether it succeeded or failed.
        val outputData = Data.Builder()
            .put(KEY_STREAM_TYPE, inputData.getString(KEY_STREAM_TYPE))
            .put(KEY_PARAMETER_TYPE, inputData.getString(KEY_PARAMETER_TYPE))
            .build()

        // With no api5 service, nothing is sent. The user still gets an error notification.
        val api5Service = getNetworkSdk().api5Service ?: run {
            showErrorNotification(cameraId)
            return@withContext Result.failure(outputData)
        }

        try {
            val response = api5Service.updateCameraConfig(cameraId, patch, 1000L, 4000L)
            // The change counts as failed if any stream config could not be synced
            if (response.values.any { it.state == CameraConfigState.FAILED_TO_SYNC }) {
                showErrorNotification(cameraId)
                return@withContext Result.failure(outputData)
            }
        } catch (error: NetworkError) {
            showErrorNotification(cameraId)
            return@withContext Result.failure(outputData)
        }

        // This runs only after the update returned without a sync failure. An error here still
        // reports failure and the error notification.
        try {
            cameraSettings.updateAndGetCamera(cameraId)
        } catch (error: NetworkError) {
            showErrorNotification(cameraId)
            return@withContext Result.failure(outputData)
        }

        showSuccessNotification(cameraId)
        return@withContext Result.success(outputData)
    }

    @SuppressLint("InlinedApi")
    private fun showNotification(cameraId: String, text: String) {
        // If no name was given in buildInputData, the notification shows the camera id instead.
        val cameraName = inputData.getString(KEY_CAMERA_NAME) ?: cameraId
        val intent = Intent(applicationContext, RouteController::class.java).apply {
            action = "open_camera_settings_screen"
            putExtra("camera_settings_screen", CameraSettingsScreen.VIDEO)
            putExtra("camera_id", cameraId)
        }
        // Using the camera id's hash as request code gives each camera its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one for the same camera.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, cameraId.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        notifier.showNotification(cameraId, cameraName, text, pendingIntent)
    }

    private fun showErrorNotification(cameraId: String) {
        val message = applicationContext.getString(R.string.video_config_notification_error_message)
        showNotification(cameraId, message)
    }

    private fun showSuccessNotification(cameraId: String) {
        val message = applicationContext.getString(R.string.video_config_notification_success_message)
        showNotification(cameraId, message)
    }

    companion object {

        /**
         * These keys are shared by buildInputData, doWork and parsePatchType. Renaming one breaks
         * work already queued with the old key.
         */
        const val KEY_CAMERA_ID = "camera_id"
        const val KEY_CAMERA_NAME = "camera_name"
        const val KEY_STREAM_TYPE = "stream_type"
        const val KEY_PARAMETER_TYPE = "parameter_type"
        const val KEY_PATCH = "patch"

        /**
         * Fetched from the SDK on every access rather than stored in this object.
         */
        private val defaultGson: Gson
            get() = ZentarixNetworkSdk.getDefaultGson()

        /**
         * Data cannot hold a nested map, so the patch is stored as a JSON string and decoded again
         * in doWork.
         */
        fun buildInputData(
            cameraId: String,
            cameraName: String?,
            patchType: VideoPatchType,
            patch: Map<String, Any?>
        ) = Data.Builder()
            .put(KEY_CAMERA_ID, cameraId)
            .put(KEY_CAMERA_NAME, cameraName)
            .put(KEY_STREAM_TYPE, patchType.streamType.toString())
            .put(KEY_PARAMETER_TYPE, patchType.parameterType.toString())
            .put(KEY_PATCH, defaultGson.toJson(patch))
            .build()

        /**
         * Works on either input or output Data. It throws if a key is missing or a stored string
         * is not a constant name, so the round trip relies on toString returning the enum name.
         */
        fun Data.parsePatchType() = VideoPatchType(
            StreamConfigType.valueOf(getString(KEY_STREAM_TYPE)!!),
            StreamParameterConfigType.valueOf(getString(KEY_PARAMETER_TYPE)!!)
        )
    }
}
