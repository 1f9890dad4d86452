/*
 * Saves a clip when its playback is requested and shows a bottom notification once the clip is
 * stored; it picks the storage target by Android version and delegates the download to ClipSaver.
 */
package com.zentarix.client.ui.events.fragments

import android.os.Build
import android.os.Environment
import androidx.lifecycle.LifecycleCoroutineScope
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.widget.BottomNotification
import com.zentarix.client.widget.ClipPlayListener
import logging.Logger
import java.io.File

internal class NotifyingClipSaver(
    private val activity: BaseActivity,
    jobLifecycleScope: LifecycleCoroutineScope,
    private val notificationId: Int,
    private val notificationListener: BottomNotification.NotificationListener,
    logger: Logger,
) : ClipSaver(activity, jobLifecycleScope, logger), ClipPlayListener {

    private fun showSavedMessage() {
        BottomNotification.show(
            activity,
            notificationId,
            notificationListener,
            activity.getString(R.string.SaveVideo_saved_successfully)
        )
    }

    override fun onPlayClip(clipUrl: String, timestamp: Long) {
        activity.runWhenPermitted(112) {
            val destination = Environment.DIRECTORY_MOVIES + "/Camera Viewer"
            val fileName = buildFileName(clipUrl, timestamp)
            // From Android 10 (Q) on, the clip goes through MediaStore under Movies/Camera Viewer;
            // older versions write a file in the same folder on external storage.
            val target: SaveTarget = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SaveTarget.MediaStoreTarget(destination, fileName)
            } else {
                @Suppress("DEPRECATION")
                val downloadDir = File(Environment.getExternalStorageDirectory(), destination)
                // The folder is created before the target is built, since writeStream opens the
                // file directly and does not create parent folders.
                downloadDir.mkdirs()
                SaveTarget.FileTarget(File(downloadDir, fileName))
            }
            downloadClip(clipUrl, target) { showSavedMessage() }
        }
    }
}
