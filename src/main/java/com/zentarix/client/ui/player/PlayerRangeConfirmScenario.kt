/*
 * Starts an archive export for a camera time range and reports the outcome in a Snackbar over the
 * activity's content view. The work runs in the activity's lifecycle coroutine scope and shows a
 * loading dialog until exportArchive returns or throws. On success the Snackbar offers a button
 * that opens ExportedArchiveActivity. On failure the exception is printed and logged, and every
 * failure except EmptyIntervalError gets a retry action that calls onRangeConfirmed again with the
 * same arguments.
 */
package com.zentarix.client.ui.player

import android.content.Intent
import androidx.core.app.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.extcam.cameraviewer.R
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.model.data.ExportedArchiveRepository
import com.zentarix.client.ui.DialogHelper
import com.zentarix.client.ui.exportedarchive.ExportedArchiveActivity
import com.zentarix.client.utility.kt.AccentColor
import com.zentarix.sdk.network.data.error.EmptyIntervalError
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.getKoin

object PlayerRangeConfirmScenario {

    /**
     * JvmStatic lets Java callers invoke this as a static method.
     */
    @JvmStatic
    fun onRangeConfirmed(activity: ComponentActivity, cameraId: String, start: Long, end: Long) {
        // The coroutine is bound to the activity's lifecycle, so it ends with the activity.
        activity.lifecycleScope.launch {
            val progressDialog = DialogHelper.showCancellableDialog(activity, 0, activity.getString(R.string.vEvents_msgLoading), null)
            progressDialog.show()
            // The repository is looked up from Koin on each call, so this object holds no state
            // between runs.
            val archiveExport = activity.getKoin().get<ExportedArchiveRepository>()
            try {
                archiveExport.exportArchive(cameraId, start, end)
                // The dialog is cancelled on both paths before any Snackbar is shown.
                progressDialog.cancel()
                Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    R.string.exported_archive_records_put_in_export_que,
                    Snackbar.LENGTH_SHORT
                )
                    .setAction(R.string.exported_archive_open_snackbar_button) {
                        activity.startActivity(Intent(activity, ExportedArchiveActivity::class.java))
                    }
                    .setActionTextColor(ContextCompat.getColor(activity, AccentColor.INSTANCE.accentColor))
                    .setTextColor(ContextCompat.getColor(activity, R.color.white))
                    .show()
            } catch (e: Exception) {
                progressDialog.cancel()
                e.printStackTrace()
                activity.getKoin().get<Logger>().logException(e)
                // EmptyIntervalError gets its own message and, below, no retry action.
                Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    if (e is EmptyIntervalError) R.string.exported_archive_records_no_records_in_que
                    else R.string.exported_archive_records_failed_to_put_in_que,
                    Snackbar.LENGTH_SHORT
                )
                    .setActionTextColor(ContextCompat.getColor(activity, AccentColor.INSTANCE.accentColor))
                    .setTextColor(ContextCompat.getColor(activity, R.color.white))
                    .apply {
                        // Retry runs the whole scenario again, including a new loading dialog.
                        if (e !is EmptyIntervalError) {
                            setAction(R.string.exported_archive_retry_snackbar_button) {
                                onRangeConfirmed(activity, cameraId, start, end)
                            }
                        }
                    }
                    .show()
            }
        }
    }
}
