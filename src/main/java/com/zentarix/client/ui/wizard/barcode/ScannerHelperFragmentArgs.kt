/*
 * Passes the scan format to the helper screen as its enum name in a bundle and reads it back. A
 * missing key falls back to DeviceModel.
 */
package com.zentarix.client.ui.wizard.barcode

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat

/** Arguments of scannerHelperScreen (device_connection_wizard.xml), as Safe Args would make them. */
internal data class ScannerHelperFragmentArgs(val scanFormat: ScanFormat = ScanFormat.DeviceModel) : NavArgs {
    fun toBundle(): Bundle = bundleOf("scanFormat" to scanFormat.name)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ScannerHelperFragmentArgs =
            ScannerHelperFragmentArgs(bundle.getString("scanFormat")?.let { ScanFormat.valueOf(it) } ?: ScanFormat.DeviceModel)
    }
}
