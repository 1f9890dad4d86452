package com.zentarix.client.wizard

import android.Manifest
import android.view.View
import app.wizard.flow.WizardContext
import com.extcam.cameraviewer.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.zentarix.client.ui.wizard.barcode.ScannedBarcodePreview
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanBarcode
import com.zentarix.client.ui.wizard.methods.wired.AttachmentCodeManualInput
import com.zentarix.client.ui.wizard.methodchoose.AttachmentMethodChoose
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older flow: the serial read from a sticker's barcode (as the scanner view hands it on) fills the serial. */
@RunWith(RobolectricTestRunner::class)
class ScannedStickerTest : WizardTestBase() {
    @Test
    fun scannedStickerFillsSerial() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        Robolectric.buildActivity(AttachmentMethodChoose::class.java).setup().get()
            .findViewById<View>(R.id.wiredConnectionButton).performClick()
        next(AttachmentCodeManualInput::class.java).findViewById<View>(R.id.scanButton).performClick()
        next(ScanBarcode::class.java).handleResult(Result("S/N: ZXSN0002", null, null, BarcodeFormat.CODE_128))
        settle()
        // The preview screen is started with the serial; it needs the cropped picture of a real camera frame to open.
        assertEquals(ScannedBarcodePreview::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals("ZXSN0002", koin.get<WizardContext>().barcodeNumber)
    }
}
