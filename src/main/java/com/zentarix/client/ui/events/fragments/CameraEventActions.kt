/*
 * Turns event-menu actions into work: it opens camera settings, forwards an event to an optional
 * listener, decides whether an event can be handled, and saves preview images. Clip playback goes
 * to a NotifyingClipSaver and clip downloads go to a ClipShareHandler, both built once with the
 * same activity and scope. A preview save waits for runWhenPermitted, downloads the image
 * asynchronously through the network SDK and writes it into the public pictures area. It then
 * reports a numeric status in a bottom notification: 0 success, 1 file not found, 2 other I/O
 * error, 3 failed call, 4 empty body, 5 any other exception.
 */
package com.zentarix.client.ui.events.fragments

import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.contentValuesOf
import androidx.lifecycle.LifecycleCoroutineScope
import com.extcam.cameraviewer.R
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.client.utility.EventTextFormatter
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.widget.EventMenuListener
import com.zentarix.client.widget.BottomNotification
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import logging.Logger
import okhttp3.ResponseBody
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.interop.delete
import app.interop.update

/**
 * Handles actions from the event menu: opening camera settings, saving and sharing clips,
 * and saving event previews to the pictures folder.
 *
 * Clip work is delegated to [ClipSaver] subclasses and helpers in [AppUtils].
 */
class CameraEventActions(
    private val activity: BaseActivity,
    private val eventListener: ((CameraEvent) -> Unit)?,
    private val cameraContextHandler: CameraContextProvider,
    private val camerasProvider: CamerasProvider,
    private val eventPropertiesProvider: EventTextFormatter,
    private val notificationId: Int,
    private val notificationListener: BottomNotification.NotificationListener,
    private val jobLifecycleScope: LifecycleCoroutineScope,
) : EventMenuListener {
    /**
     * Both helpers are built once per instance, and only the saver gets the notification id and
     * listener; the sharer gets just the activity, scope and logger.
     */
    private val clipSaver = NotifyingClipSaver(activity, jobLifecycleScope, notificationId, notificationListener, logger)
    private val clipSharer = ClipShareHandler(activity, jobLifecycleScope, logger)

    /**
     * Koin resolves the logger lazily on first use, and every instance and its helpers share it.
     */
    companion object : KoinComponent {
        private val logger: Logger by inject()
    }

    override fun onOpenCamera(cameraId: String) {
        CameraSettingsController.openCameraSettings(
            activity,
            cameraId,
            CameraEventActions::class.java,
            cameraContextHandler,
            camerasProvider
        )
    }

    override fun onPreview(previewUrl: String, timestamp: Long) {
        // The save runs only from the runWhenPermitted callback, and BaseActivity decides whether
        // and when that callback fires.
        activity.runWhenPermitted(111) {
            downloadAndSavePreview(previewUrl, timestamp)
        }
    }

    override fun onPlayClip(clipUrl: String, timestamp: Long) {
        clipSaver.onPlayClip(clipUrl, timestamp)
    }

    override fun onDownloadClip(clipUrl: String, timestamp: Long) {
        clipSharer.onDownloadClip(clipUrl, timestamp)
    }

    override fun onOpenEvent(event: CameraEvent) {
        eventListener?.invoke(event)
    }

    /** An event is handled only with a listener set, for a supported event and a camera that has an archive. */
    override fun canHandleEvent(cameraId: String, flags: Int): Boolean {
        // An unknown camera id returns false before any other check; the first element of the map
        // entry is used as the server and the second as the camera.
        val context = camerasProvider.cameraMapErratic[cameraId] ?: return false
        val server = context.first
        val camera = context.second
        // The checks short-circuit from left to right, and the archive may be either the camera's
        // remote archive or the server's local one.
        return eventListener != null &&
            eventPropertiesProvider.hasActiveArchive(cameraId, flags) &&
            !AppUtils.isCameraRestricted(cameraId, camerasProvider) &&
            (camera.isRemoteArchiveActive() || server.hasLocalArchive())
    }

    private fun downloadAndSavePreview(previewUrl: String, timestamp: Long) {
        // The !! throws if the SDK has no api5Service, before any request is queued.
        val api5Service = getNetworkSdk().api5Service!!
        api5Service.getSimplePreview(previewUrl).enqueue(object : CallStatusListener<ResponseBody> {
            override fun onChanged(
                call: NetworkCall<ResponseBody>?,
                callStatus: CallStatusListener.CallStatus,
                responseBody: ResponseBody?,
                error: NetworkError?,
            ) {
                // Only SUCCEEDED and FAILED are acted on, so any other status shows no
                // notification.
                if (callStatus == CallStatusListener.CallStatus.SUCCEEDED) {
                    if (responseBody == null) {
                        showSaveResult(false, 4)
                        return
                    }

                    val url = Uri.parse(previewUrl)
                    // The file name is built from the url query parameter when there is one, and
                    // otherwise from the whole preview URL.
                    val pictureSourceId = url.getQueryParameter("url") ?: previewUrl
                    val fileName = AppUtils.buildFileName("picture", timestamp, pictureSourceId, "png")
                    // The catch order matters: FileNotFoundException is an IOException, so
                    // catching it first keeps it on code 1 instead of 2.
                    val errorCode = try {
                        writeImageFile(responseBody.bytes(), fileName)
                        0
                    } catch (e: FileNotFoundException) {
                        logger.exception(e)
                        1
                    } catch (e: IOException) {
                        logger.exception(e)
                        2
                    } catch (e: Exception) {
                        logger.exception(e)
                        5
                    }
                    showSaveResult(errorCode == 0, errorCode)
                } else if (callStatus == CallStatusListener.CallStatus.FAILED) {
                    showSaveResult(false, 3)
                }
            }
        })
    }

    private fun writeImageFile(imageBytes: ByteArray, fileName: String) {
        val relativePath = Environment.DIRECTORY_PICTURES + "/Camera Viewer"

        // From Android 10 the image goes through MediaStore, where IS_PENDING 1 hides the entry
        // from other apps until the bytes are written and the flag is cleared to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = activity.contentResolver
            val newImage = resolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValuesOf(
                    MediaStore.Images.ImageColumns.RELATIVE_PATH to relativePath,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME to fileName,
                    MediaStore.Images.ImageColumns.MIME_TYPE to "image/png",
                    MediaStore.Images.ImageColumns.IS_PENDING to 1
                )
            ) ?: error("Failed to insert new image content")

            // The pending entry is removed again if writing or publishing it fails.
            try {
                // openOutputStream may return null, and checkNotNull turns that into an exception
                // so the catch below cleans up.
                checkNotNull(resolver.openOutputStream(newImage))
                    .use { it.write(imageBytes) }

                resolver.update(
                    newImage,
                    contentValuesOf(MediaStore.Images.ImageColumns.IS_PENDING to 0)
                )
            } catch (e: Exception) {
                resolver.delete(newImage)
                throw e
            }
        } else {
            // Before Android 10 the file is written directly under external storage; the mkdirs
            // result is ignored, so a missing folder shows up as an exception from writeBytes.
            val picturesDir = File(Environment.getExternalStorageDirectory(), relativePath)
            picturesDir.mkdirs()
            val newImage = File(picturesDir, fileName)
            try {
                newImage.writeBytes(imageBytes)
            } catch (e: Exception) {
                // A partly written file is removed before the error reaches the error-code mapping
                // in the caller.
                newImage.delete()
                throw e
            }
            // This runs only after a successful write and hands the new file to
            // AppUtils.scanMediaFile.
            AppUtils.scanMediaFile(activity, newImage)
        }
    }

    /**
     * The status is formatted into the failure text and logged in both cases; on success the
     * callers always pass 0.
     */
    private fun showSaveResult(isSuccessful: Boolean, status: Int) {
        val message = if (isSuccessful) {
            activity.getString(R.string.SavePreview_saved_ok_image)
        } else {
            activity.getString(R.string.SavePreview_saved_failed_image, status)
        }
        BottomNotification.show(
            activity,
            notificationId,
            notificationListener,
            message
        )

        logger.info("image saving done with code: $status")
    }
}
