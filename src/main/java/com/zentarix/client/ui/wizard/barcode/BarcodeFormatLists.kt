/*
 * Exposes two fixed barcode format lists: every ZXing scanner format except Aztec, Data Matrix and
 * MaxiCode, and a list holding only QR Code.
 */
package com.zentarix.client.ui.wizard.barcode

import com.google.zxing.BarcodeFormat
import me.dm7.barcodescanner.zxing.ZXingScannerView

class BarcodeFormatLists {

    val scanFormats get() = SCAN_FORMATS
    val qrFormats get() = QR_FORMATS

    companion object {

        private val SCAN_FORMATS = ZXingScannerView.ALL_FORMATS
                .filter { it !in setOf(BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE) }

        private val QR_FORMATS = listOf(BarcodeFormat.QR_CODE)
    }
}
