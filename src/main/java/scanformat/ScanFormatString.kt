/*
 * Fills a string resource with the display name of the scanned code kind. The when covers every
 * ScanFormat, and each index must stay inside R.array.barcode_formats, or the lookup throws
 * ArrayIndexOutOfBoundsException.
 */
package scanformat

import android.content.res.Resources
import androidx.annotation.StringRes
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat

/**
 * The string [resId] with the display name of [format] put in: R.array.barcode_formats holds the
 * barcode name at 0 and the QR code name at 1, as the two BarcodeFormatItem definitions read them.
 */
internal fun getScanFormatString(resources: Resources, @StringRes resId: Int, format: ScanFormat): String {
    val index = when (format) {
        ScanFormat.SerialNumber -> 0
        ScanFormat.DeviceModel -> 1
    }
    return resources.getString(resId, resources.getStringArray(R.array.barcode_formats)[index])
}
