/*
 * Builds two on-screen-display settings dialogs for ConfirmBackActivity. The error dialog's retry
 * button calls the activity's onSave, and its cancel button dismisses the dialog. The progress
 * dialog shows an indeterminate spinner.
 */
package app.core2

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.ConfirmBackActivity

fun ConfirmBackActivity.createOsdSettingsErrorDialog(): MaterialDialog {
    return MaterialDialog.Builder(this)
        .content(R.string.osd_settings_error_dialog_txt)
        .positiveText(R.string.osd_settings_error_dialog_retry_btn_txt)
        .onPositive {dialog, action -> onRetryClick(dialog, action) }
        .negativeText(R.string.cancel)
        .onNegative { dialog, action -> onCancelClick(dialog, action) }
        .build()
}

private fun ConfirmBackActivity.onRetryClick(dialog: MaterialDialog, action: DialogAction) {
    onSave()
}


private fun onCancelClick(dialog: MaterialDialog, action: DialogAction) {
    dialog.cancel()
}

fun ConfirmBackActivity.createOsdProgressDialog(): MaterialDialog {
    // progress(true, 0) selects an indeterminate spinner, so the maximum is unused.
    // cancelable(false) ignores back presses and outside taps, leaving the cancel button to close
    // the dialog.
    return MaterialDialog.Builder(this)
        .content(R.string.osd_settings_progress_dialog_txt)
        .progress(true, 0)
        .cancelable(false)
        .negativeText(R.string.cancel)
        .onNegative { dialog, action -> onProgressCancelClick(dialog, action) }
        .build()
}

private fun onProgressCancelClick(dialog: MaterialDialog, action: DialogAction) {
    dialog.cancel()
}
