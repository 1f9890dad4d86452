/*
 * Shows a titled explanation of where the code sits on the camera. The title depends on the scan
 * format, and the message text is the same for both formats.
 */
package com.zentarix.client.ui.wizard.barcode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat

/** Tells where the sticker with the code of the given format is found on the camera. */
@Composable
internal fun ScannerHelperScreen(scanFormat: ScanFormat) {
    // The when covers every ScanFormat, so adding a format fails to compile until that format gets
    // a title.
    val title = when (scanFormat) {
        ScanFormat.DeviceModel -> R.string.wizard_sn_method_scan_with_camera_title
        ScanFormat.SerialNumber -> R.string.wizard_sn_method_where_is_barcode_title
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The h6 style for the title and the body1 style for the message come from the current
        // MaterialTheme.
        Text(text = stringResource(title), style = MaterialTheme.typography.h6)
        Text(text = stringResource(R.string.wizard_sn_method_where_is_barcode_message), style = MaterialTheme.typography.body1)
    }
}
