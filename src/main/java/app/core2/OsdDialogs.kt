package app.core2

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.ConfirmBackActivity

fun ConfirmBackActivity.createOsdSettingsErrorDialog(): MaterialDialog {
    return MaterialDialog.Builder(this)
        .g(R.string.osd_settings_error_dialog_txt)
        .x(R.string.osd_settings_error_dialog_retry_btn_txt)
        .w {dialog, action -> onRetryClick(dialog, action) }
        .q(R.string.cancel)
        .u { dialog, action -> onCancelClick(dialog, action) }
        .b()
}

/**
 * Retry reruns onSave. This handler doesn't close the dialog itself.
 */
private fun ConfirmBackActivity.onRetryClick(dialog: MaterialDialog, action: DialogAction) {
    onSave()
}


/**
 * Cancel only closes the dialog and touches no other state.
 */
private fun onCancelClick(dialog: MaterialDialog, action: DialogAction) {
    dialog.cancel()
}

fun ConfirmBackActivity.createOsdProgressDialog(): MaterialDialog {
    return MaterialDialog.Builder(this)
        .g(R.string.osd_settings_progress_dialog_txt)
        .z(true, 0)
        .e(false)
        .q(R.string.cancel)
        .u { dialog, action -> onProgressCancelClick(dialog, action) }
        .b()
}

/**
 * Cancelling only closes the progress dialog. This handler stops nothing else.
 */
private fun onProgressCancelClick(dialog: MaterialDialog, action: DialogAction) {
    dialog.cancel()
}
