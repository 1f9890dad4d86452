/*
 * Shares a clip by downloading it into a videos folder under the app cache and then offering it
 * through the system share sheet. It relies on the inherited ClipSaver members buildFileName and
 * downloadClip, and it passes a FileTarget plus a callback that shares that same file. The share
 * uses a FileProvider content URI with a read grant, so the receiving app reads the file without
 * direct file access.
 */
package com.zentarix.client.ui.events.fragments

import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleCoroutineScope
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.DialogHelper
import com.zentarix.client.widget.ClipDownloadListener
import java.io.File
import logging.Logger

/**
 * Downloads a clip to the app's cache directory and launches the system share sheet.
 */
class ClipShareHandler(
    private val activity: BaseActivity,
    jobLifecycleScope: LifecycleCoroutineScope,
    private val logger: Logger
) :
    ClipSaver(activity, jobLifecycleScope, logger), ClipDownloadListener {

    companion object;

    override fun onDownloadClip(clipUrl: String, timestamp: Long) {
        saveClipToCache(clipUrl, timestamp)
    }

    /** Saves the clip to the cache directory, then opens a share intent. */
    private fun saveClipToCache(clipUrl: String, timestamp: Long) {
        val cacheDir = getClipsDir()
        if (cacheDir == null) {
            DialogHelper.showMessage(activity, R.string.SaveVideo_error_no_media_dir)
            return
        }
        val fileName = buildFileName(clipUrl, timestamp)
        val target = ClipSaver.SaveTarget.FileTarget(File(cacheDir, fileName))
        // The callback reuses target.file, so the shared file is exactly the one handed to the
        // download.
        downloadClip(clipUrl, target) {
            launchShareIntent(target.file)
        }
    }

    private fun getClipsDir(): File? {
        val clipsDir = File(activity.cacheDir, "videos")

        // mkdirs returns false for a folder that already exists, so isDirectory accepts that case;
        // null means the path exists but is not a directory, or it could not be created.
        if (clipsDir.mkdirs() || clipsDir.isDirectory) {
            return clipsDir
        }

        return null
    }

    /**
     * Shares the saved file through a content URI from the app's file provider.
     */
    private fun launchShareIntent(file: File) {
        logger.info("Clip saved for sharing: ${file.absolutePath}")

        // The authority string must match the app's declared provider, and FileProvider throws
        // IllegalArgumentException for files outside its configured paths.
        val contentUri =
            FileProvider.getUriForFile(activity.applicationContext, "com.extcam.cameraviewer.provider", file)

        if (contentUri != null) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = activity.contentResolver.getType(contentUri)
            intent.putExtra(Intent.EXTRA_STREAM, contentUri)
            // Without this grant the chosen app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(
                Intent.createChooser(
                    intent,
                    activity.getString(R.string.SharePreview_title)
                )
            )
        } else {
            logger.error("contentUri == null")
        }
    }
}
