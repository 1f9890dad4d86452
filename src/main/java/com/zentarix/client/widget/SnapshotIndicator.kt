/*
 * Shows a popup that reports progress and outcome while a snapshot is written to a picture file
 * and then published to the shared pictures collection. takeSnapshot opens the popup, chooses the
 * target file, switches to the progress state and launches a coroutine in the caller's lifecycle
 * scope. In that coroutine, the FileSelector fills the file on the IO dispatcher. On Android Q and
 * later the file is then copied into MediaStore; on older versions it is media-scanned.
 * setPopupDone swaps in the success or error text, lets outside touches close the popup, and
 * schedules its dismissal through a Handler message 2500 ms later.
 */
package com.zentarix.client.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.contentValuesOf
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.extensions.rethrowIfCancelled
import app.interop.delete
import app.interop.update
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.FileSelector
import com.zentarix.client.utility.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import popup.QuickActionPopup
import java.io.File

@SuppressLint("ViewConstructor")
internal class SnapshotIndicator(
    private val mActivity: Activity,
) : LinearLayout(mActivity), KoinComponent {

    private val logger: Logger by inject()
    /**
     * Holds the popup currently on screen, so showPopup can dismiss an earlier one and the handler
     * can dismiss it later; it stays null until the first showPopup.
     */
    private var popup: QuickActionPopup? = null

    /**
     * The indicator itself is the popup content, and this inflated layout is added as its only
     * child, so the text, icon and progress views below are looked up inside it.
     */
    private val root: ViewGroup =
        LayoutInflater.from(mActivity).inflate(R.layout.snapshot_saving, null) as ViewGroup
    private val textView: TextView = root.findViewById(R.id.snapshotText)
    private val iconView: ImageView = root.findViewById(R.id.snapshotIcon)
    private val progressBar: ProgressBar = root.findViewById(R.id.snapshotProgressBar)

    init {
        root.post {
            root.run {
                width
            }
        }
        addView(root)
    }

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        @Suppress("KotlinConstantConditions")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                HIDE_POPUP -> popup?.dismiss()
            }
        }
    }

    /**
     * Inserts the row with IS_PENDING set to 1 so the image stays hidden until its bytes are
     * copied, then clears the flag; on any failure the row is deleted and the exception rethrown,
     * so no half-written entry remains.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveToMediaStore(file: File, relativePath: String, displayName: String) {
        val contentResolver = context.contentResolver
        val valuesPending = contentValuesOf(
            MediaStore.Images.Media.RELATIVE_PATH to relativePath,
            MediaStore.Images.Media.DISPLAY_NAME to displayName,
            MediaStore.Images.Media.MIME_TYPE to "image/jpg",
            MediaStore.Images.Media.IS_PENDING to 1,
        )
        val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // A null insert result becomes an IllegalStateException, which reaches the catch block in
        // takeSnapshot.
        val uri = contentResolver.insert(external, valuesPending) ?: error("Failed to insert new image content")
        try {
            file.inputStream().use { input ->
                checkNotNull(contentResolver.openOutputStream(uri)).use { output ->
                    input.copyTo(output)
                }
            }
            val valuesFinished = contentValuesOf(
                MediaStore.Images.Media.IS_PENDING to 0,
            )
            contentResolver.update(uri, valuesFinished)
        } catch (e: Exception) {
            contentResolver.delete(uri)
            throw e
        }
    }

    fun showIconMessage(text: String) {
        iconView.isVisible = true
        progressBar.isVisible = false
        setText(text)
    }

    fun showTextOnly(text: String) {
        progressBar.isVisible = false
        iconView.isVisible = false
        setText(text)
    }

    fun showPopup() {
        val parent = AppUtils.getContentView(mActivity)

        popup?.dismiss()
        val popup = QuickActionPopup(mActivity)
        this@SnapshotIndicator.popup = popup

        popup.setTouchOutsideClosable(false)
        popup.setContent(this)
        popup.show(parent)
    }

    fun showProgress() {
        iconView.isVisible = false
        progressBar.isVisible = true

        val text = mActivity.getString(R.string.vPlayer_snapshotInProgress)
        setText(text)
    }

    fun takeSnapshot(lifecycleOwner: LifecycleOwner, snapshotMaker: FileSelector) {
        showPopup()
        // The same relative path serves as the MediaStore RELATIVE_PATH on Q and later, and as a
        // real directory under external storage on older versions.
        val relativePath = Environment.DIRECTORY_PICTURES + "/Camera Viewer"
        val fileName = AppUtils.buildFileName("picture", System.currentTimeMillis(), null, "jpg")
        val pictureFile: File
        // On Q and later the snapshot is first written to the app-specific pictures directory, and
        // that copy is deleted once MediaStore holds the image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val pictureDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            pictureFile = File(pictureDirectory, fileName)
        } else {
            val pictureDirectory = File(Environment.getExternalStorageDirectory(), relativePath).also {
                it.mkdirs()
            }
            pictureFile = File(pictureDirectory, fileName)
        }
        showProgress()
        logger.debug("Saving snapshot")
        // The coroutine belongs to the owner's lifecycle, so destroying the owner cancels the
        // save.
        lifecycleOwner.lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // A false result from the FileSelector is turned into an exception, so it
                    // takes the same failure path as an I/O error.
                    if (!snapshotMaker.accept(pictureFile)) {
                        error("Failed to make snapshot")
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        saveToMediaStore(pictureFile, relativePath, fileName)
                        pictureFile.delete()
                    } else {
                        AppUtils.scanMediaFile(context, pictureFile)
                    }
                }
                logger.info("Successfully saved snapshot")
                setPopupDone(true)
            } catch (e: Exception) {
                // Cancellation is rethrown first, so a cancelled save is neither logged as an
                // error nor reported in the popup.
                e.rethrowIfCancelled()
                logger.error("Could not take snapshot: $e")
                // Removes any partial file left by a failed write or copy.
                pictureFile.delete()
                setPopupDone(false)
            }
        }
    }

    fun setPopupDone(success: Boolean) {
        if (success) {
            val text2 = context.getString(R.string.vPlayer_snapshotSavedSuccessfully)
            showIconMessage(text2)
        } else {
            val text = context.getString(R.string.vPlayer_snapshotGeneralError)
            showTextOnly(text)
        }

        // Outside touches stay disabled while saving and are allowed only once a result is shown.
        popup?.setTouchOutsideClosable(true)

        handler.apply {
            // Clearing any pending message first means a repeated call restarts the full 2500 ms
            // delay instead of dismissing early.
            removeMessages(HIDE_POPUP)
            sendEmptyMessageDelayed(HIDE_POPUP, 2500)
        }
    }

    fun setText(text: String) {
        textView.text = text
    }

    companion object {
        private const val HIDE_POPUP = 1
    }
}
