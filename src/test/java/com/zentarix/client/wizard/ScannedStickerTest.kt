/*
 * Exercises the wizard's barcode scanner without a camera by calling ScanBarcode.handleResult with
 * ZXing Result objects built in the test. Two ways in are used: the scan button of the wired
 * manual input, and the vendor grid's QR button through scanLabel, which builds the scanner
 * without making it visible. Each test reads its outcome from the next started activity, the
 * serial stored in the WizardContext from koin, the scanner's error text, or the next wizard step
 * reached with next from WizardTestBase.
 */
package com.zentarix.client.wizard

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.wizard.flow.WizardContext
import com.extcam.cameraviewer.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.zentarix.client.ui.wizard.barcode.ScannedBarcodePreview
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanBarcode
import com.zentarix.client.ui.wizard.camerachoose.CameraVendorsController
import com.zentarix.client.ui.wizard.methods.qr.Step0CheckWifi
import com.zentarix.client.ui.wizard.methods.wired.AttachmentCodeManualInput
import com.zentarix.client.ui.wizard.methodchoose.AttachmentMethodChoose
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The older flow's scanner, handed a sticker's code as the scanner view hands it on: a barcode's serial, a label the cloud recognises. */
@RunWith(RobolectricTestRunner::class)
class ScannedStickerTest : WizardTestBase() {
    @Test
    fun scannedStickerFillsSerial() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        Robolectric.buildActivity(AttachmentMethodChoose::class.java).setup().get()
            .findViewById<View>(R.id.wiredConnectionButton).performClick()
        next(AttachmentCodeManualInput::class.java).findViewById<View>(R.id.scanButton).performClick()
        // The scanned text carries an "S/N: " prefix, yet barcodeNumber must end up as ZXSN0002
        // alone.
        next(ScanBarcode::class.java).handleResult(Result("S/N: ZXSN0002", null, null, BarcodeFormat.CODE_128))
        settle()
        // The preview screen is started with the serial; it needs the cropped picture of a real camera frame to open.
        assertEquals(ScannedBarcodePreview::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals("ZXSN0002", koin.get<WizardContext>().barcodeNumber)
    }

    /** The QR scanner as the vendor grid's QR button opens it, handed a label's text. */
    private fun scanLabel(text: String): ScanBarcode {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Clicking the vendor grid's QR button starts the scanner; settle lets that start be
        // recorded before its intent is taken.
        Robolectric.buildActivity(CameraVendorsController::class.java).setup().get().findViewById<View>(R.id.qr_button).performClick()
        settle()
        // Not made visible: the SDK hands the cloud's answer to the scanner on its own thread in Robolectric runs (isTestRun).
        return Robolectric.buildActivity(ScanBarcode::class.java, shadowOf(app).nextStartedActivity).create().start().postCreate(null).resume().get()
            .apply { settle(); handleResult(Result(text, null, null, BarcodeFormat.QR_CODE)) }
    }

    @Test
    fun wiredModelsLabelFillsManualInputAndAddsCamera() {
        // The label names the model before the serial; for the wired model the manual input is
        // filled with the serial alone.
        scanLabel("Stand-in Wired S/N: ZXSN0002")
        settle()
        // The input opens under the preview of the scanned code.
        assertEquals(ScannedBarcodePreview::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        val input = next(AttachmentCodeManualInput::class.java)
        assertEquals("ZXSN0002", input.findViewById<EditText>(R.id.attachmentCodeEditText).text.toString())
        // Tapping the filled field keeps Next on.
        input.findViewById<EditText>(R.id.attachmentCodeEditText).requestFocus()
        assertTrue(input.findViewById<View>(R.id.nextButton).isEnabled)
        input.findViewById<View>(R.id.nextButton).performClick()
        followOlderWiredSteps("Stand-in Wired")
    }

    @Test
    fun fullInfoScannerOffersItsOwnWhereToFindHelp() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Built from createFullInfoIntent instead of the vendor grid's intent, and here the help
        // button must be visible.
        val scanner = Robolectric.buildActivity(ScanBarcode::class.java, ScanBarcode.createFullInfoIntent(app)).setup().get()
        val help = scanner.findViewById<View>(R.id.help_to_to_find_btn)
        assertEquals(View.VISIBLE, help.visibility)
        help.performClick()
        // The extra is read as a Serializable and compared through its toString.
        assertEquals("SCAN_FULL_INFO_PROMPT", shadowOf(app).nextStartedActivity.getSerializableExtra("launch_mode").toString())
    }

    @Test
    fun qrModelsLabelOpensWifiSteps() {
        scanLabel("Stand-in Cam S/N: ZXSN0001")
        // A label for the QR model leads to the Wi-Fi check step rather than to manual input.
        next(Step0CheckWifi::class.java)
    }

    @Test
    fun unknownLabelShowsErrorAndKeepsScanning() {
        val scanner = scanLabel("Stand-in Wired S/N: NOSUCH01")
        val error = scanner.findViewById<TextView>(R.id.error_text)
        // waitFor polls because the cloud's verdict on the label reaches the scanner off the main
        // thread.
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(scanner.getString(R.string.scan_to_add_unsupported_model), error.text.toString())
        // The error goes after a while and the same screen scans again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(View.GONE, error.visibility)
        assertFalse(scanner.isFinishing)
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
