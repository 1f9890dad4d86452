/*
 * Renames a camera in the background through WorkManager, showing the new name at once and
 * reverting it if the request fails. Callers build the input with createInputData, and doWork
 * reads those three keys on the IO dispatcher. It marks the rename in the repository, pushes the
 * new name to the handle it gets back, then calls the rename API. If the service is missing or a
 * NetworkError is thrown, it posts a notification that opens the rename settings screen, restores
 * the old name and ends the rename.
 */
package com.zentarix.client.data.wizard.camera

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.extcam.cameraviewer.R
import locator.ServiceLocator
import locator.from
import com.zentarix.client.features.router.RouteController
import com.zentarix.client.ui.cameras.CameraStickerScannerBinding
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.notifications.CameraNotifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import camerasettings.CameraSettingsScreen
import app.extensions.registerCancellationHandler

class CameraRenameWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params), KoinComponent {

    companion object {
        /**
         * The keys must match the ones doWork reads, which asserts that all three are non-null and
         * throws if any is missing.
         */
        fun createInputData(cameraId: String, cameraName: String, newCameraName: String): Data {
            return Data.Builder()
                .putString("camera_id", cameraId)
                .putString("camera_name", cameraName)
                .putString("new_camera_name", newCameraName)
                .build()
        }
    }

    private val cameraRepository by inject<CameraStickerScannerBinding>()
    private val notifier by inject<CameraNotifier>()

    @SuppressLint("InlinedApi")
    private fun showRenameError(cameraId: String, cameraName: String) {
        val text = applicationContext.getString(R.string.vSettings_msgRenameError)
        val intent = Intent(applicationContext, RouteController::class.java).apply {
            action = "open_camera_settings_screen"
            putExtra("camera_settings_screen", CameraSettingsScreen.RENAME)
            putExtra("camera_id", cameraId)
        }

        // FLAG_UPDATE_CURRENT together with a request code from cameraId.hashCode() means a repeat
        // failure for the same camera updates its existing PendingIntent.
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            cameraId.hashCode(),
            intent,
            flags
        )
        // The old name is passed because the rename did not take effect.
        notifier.showNotification(cameraId, cameraName, text, pendingIntent)
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            val cameraId = inputData.getString("camera_id")!!
            val cameraName = inputData.getString("camera_name")!!
            val newCameraName = inputData.getString("new_camera_name")!!

            // The handle comes from beginRename, so this call must run before the pending name and
            // the UI are set.
            val uiHandle = cameraRepository.beginRename(cameraId)
            cameraRepository.setPendingName(cameraId, newCameraName)
            uiHandle.setName(newCameraName)
            // Restore the old name if the work gets cancelled
            coroutineContext.registerCancellationHandler {
                uiHandle.setName(cameraName)
                cameraRepository.endRename(cameraId)
            }

            // A null service is treated as a failure, and no network call is made.
            val service = ServiceLocator.from(this).api4Service

            if (service == null) {
                showRenameError(cameraId, cameraName)
                uiHandle.setName(cameraName)
                cameraRepository.endRename(cameraId)
                return@withContext Result.failure()
            }

            try {
                // Only NetworkError triggers the rollback below.
                service.renameCamera(cameraId, newCameraName).executeAsync()
            } catch (error: NetworkError) {
                showRenameError(cameraId, cameraName)
                uiHandle.setName(cameraName)
                cameraRepository.endRename(cameraId)
                return@withContext Result.failure()
            }

            // On success the new name stays on the handle, and only the rename state is ended.
            cameraRepository.endRename(cameraId)
            return@withContext Result.success()
        }
    }
}
