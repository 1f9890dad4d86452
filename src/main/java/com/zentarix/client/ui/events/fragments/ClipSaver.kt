/*
 * Downloads a video clip from the network service and stores it either as a plain file or as a
 * MediaStore video entry. downloadClip first checks existsAt and succeeds at once if the clip is
 * already saved. Otherwise it enqueues the request and passes the response body to saveBody, which
 * checks a size estimate against freeSpace before writeStream copies the bytes. Both storage paths
 * remove partly written output when copying fails, so a failed save leaves nothing behind.
 */
package com.zentarix.client.ui.events.fragments

import android.annotation.SuppressLint
import android.app.usage.StorageStatsManager
import android.net.Uri
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.contentValuesOf
import androidx.lifecycle.LifecycleCoroutineScope
import app.interop.delete
import app.interop.query
import app.interop.update
import com.extcam.cameraviewer.R
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.DialogHelper
import com.zentarix.client.utility.AppUtils
import logging.Logger
import okhttp3.ResponseBody
import java.io.File
import java.io.InputStream
import java.util.UUID

open class ClipSaver(
    private val activity: BaseActivity,
    private val jobLifecycleScope: LifecycleCoroutineScope,
    private val logger: Logger,
) {

    /**
     * Where a clip ends up: an absolute file path, or a MediaStore relative folder plus display
     * name; each helper below branches on this type.
     */
    protected sealed class SaveTarget {
        class FileTarget(val file: File) : SaveTarget()
        class MediaStoreTarget(val relativePath: String, val displayName: String) : SaveTarget()
    }

    /**
     * Copies the stream into the target and rethrows any failure after removing the partial
     * output, leaving the error report to saveBody.
     */
    @SuppressLint("NewApi")
    private fun writeStream(stream: InputStream, target: SaveTarget) {
        when (target) {
            is SaveTarget.FileTarget -> {
                try {
                    // The use block closes the output stream even when copying throws; the copy
                    // buffer is 64 MiB.
                    target.file.outputStream().use { os -> stream.copyTo(os, 64 * 1024 * 1024) }
                } catch (e: Exception) {
                    // delete corrupted file
                    target.file.delete()
                    throw e
                }
                val externalDir = Environment.getExternalStorageDirectory()
                // Media scanning is requested only for files under external storage; files
                // elsewhere are written but not scanned.
                if (target.file.startsWith(externalDir)) {
                    AppUtils.scanMediaFile(activity, target.file)
                }
            }

            is SaveTarget.MediaStoreTarget -> {
                val resolver = activity.contentResolver
                // IS_PENDING set to 1 keeps the new entry hidden from other apps until the write
                // finishes and it is cleared below.
                val newVideoDetails = contentValuesOf(
                    MediaStore.Video.Media.RELATIVE_PATH to target.relativePath,
                    MediaStore.Video.Media.DISPLAY_NAME to target.displayName,
                    MediaStore.Video.Media.MIME_TYPE to "video/mp4",
                    MediaStore.Video.Media.IS_PENDING to 1
                )
                val videoUri = checkNotNull(
                    resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newVideoDetails)
                ) { "Failed to insert new video content" }

                try {
                    checkNotNull(resolver.openOutputStream(videoUri)).use { os -> stream.copyTo(os, 64 * 1024 * 1024) }
                    resolver.update(
                        videoUri,
                        contentValuesOf(MediaStore.Video.Media.IS_PENDING to 0)
                    )
                } catch (e: Exception) {
                    // Removes the pending row so a failed copy does not leave an empty or
                    // truncated video entry.
                    resolver.delete(videoUri)
                    throw e
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private fun existsAt(target: SaveTarget) = when (target) {
        is SaveTarget.FileTarget -> target.file.exists()
        is SaveTarget.MediaStoreTarget -> {
            val projection = arrayOf(MediaStore.Video.Media.DISPLAY_NAME)
            val selection =
                "${MediaStore.Video.Media.RELATIVE_PATH} = ? AND ${MediaStore.Video.Media.DISPLAY_NAME} = ?"
            val selectionArgs = arrayOf(target.relativePath, target.displayName)
            // A row matching both folder and name counts as existing; a null cursor or an empty
            // result gives false.
            activity.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs
            )?.use { cursor -> cursor.moveToFirst() } ?: false
        }
    }

    @SuppressLint("NewApi")
    private fun freeSpace(target: SaveTarget) = when (target) {
        is SaveTarget.FileTarget -> AppUtils.getAvailableBytes(target.file.parentFile)
        is SaveTarget.MediaStoreTarget -> {
            val storageManager = checkNotNull(ContextCompat.getSystemService(activity, StorageManager::class.java)) {
                "${StorageManager::class.java.canonicalName} is not a supported system service."
            }
            val primaryStorageVolume = storageManager.primaryStorageVolume
            if (primaryStorageVolume.state == Environment.MEDIA_MOUNTED) {
                val uuid = primaryStorageVolume.uuid?.let { UUID.fromString(it) }
                    ?: StorageManager.UUID_DEFAULT
                val statsManager = checkNotNull(ContextCompat.getSystemService(activity, StorageStatsManager::class.java)) {
                    "${StorageStatsManager::class.java.canonicalName} is not a supported system service."
                }
                statsManager.getFreeBytes(uuid)
            } else {
                // With the volume not mounted, this value makes any needed size look too large, so
                // saveBody shows the no-space dialog.
                Long.MIN_VALUE
            }
        }
    }

    @SuppressLint("NewApi")
    private fun saveBody(body: ResponseBody, target: SaveTarget): Boolean {
        val downloadSize = body.contentLength()
        // Needed free space is approximated as 1.5 of the download size plus 5 MB.
        val minReservedSpace = 5 * 1024 * 1024L
        // For example, a 100 MiB body needs 100 × 1.5 + 5 = 155 MiB free; an unknown length, which
        // OkHttp reports as -1, leaves about the 5 MiB reserve.
        val neededSize = downloadSize * 1.5f + minReservedSpace
        if (neededSize > freeSpace(target)) {
            val downloadSizeMB = downloadSize / 1024 / 1024
            val text = activity.getString(R.string.SaveVideo_error_no_available_size, downloadSizeMB)
            DialogHelper.showOkDialog(activity, text, null)
            return false
        }

        // Any write failure is logged and shown as a dialog instead of propagating, so the caller
        // only sees false.
        try {
            body.byteStream().use { stream -> writeStream(stream, target) }
            return true
        } catch (e: Exception) {
            logger.log(e)
            DialogHelper.showOkDialog(activity, activity.getString(R.string.SaveVideo_error_no_writing_error), null)
            return false
        }
    }

    fun buildFileName(clipUrl: String, timestamp: Long): String {
        // A clip URL that carries a url query parameter uses that value as the archive path;
        // otherwise the whole URL is used.
        val archivePath = Uri.parse(clipUrl).getQueryParameter("url") ?: clipUrl
        return AppUtils.buildFileName("video", timestamp, archivePath, null)
    }

    protected fun downloadClip(clipUrl: String, target: SaveTarget, onSuccess: () -> Unit) {
        // An already saved clip counts as success without downloading again.
        val alreadyExist = existsAt(target)
        if (alreadyExist) {
            onSuccess()
            return
        }

        val service = getNetworkSdk().api5Service!!
        val clipCall = service.getVideoClip(clipUrl, 1080)

        activity.createRequest<ResponseBody>()
            .setMessageRes(R.string.vProgress_txtWaitNote)
            .setErrorMessageRes(R.string.SaveVideo_error_no_unknown_error)
            .cancelable(true)
            .enqueueAsyncCallWithUi(clipCall, jobLifecycleScope) { body ->
                val saved = saveBody(body, target)
                // onSuccess fires only when saveBody returns true; its own failures have already
                // been reported by dialog.
                if (saved) {
                    onSuccess()
                }
            }
    }

}
