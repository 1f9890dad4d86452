/*
 * Robolectric tests that open the device wizard's camera scanner, hand it decoded codes and check
 * where the wizard goes next. openScanner signs in and may grant the camera permission. It then
 * builds the wizard activity and reaches the scanner screen in one of two ways: by clicking the
 * scan button for a model QR code, or by navigating there with a scanFormat argument. scan pushes
 * a ZXing Result into the scanner view. Each test then reads the outcome from the NavController,
 * the visible Compose texts, the latest toast or the cloud's recorded calls. The last test drives
 * the older activity-based flow through started intents instead.
 */
package com.zentarix.client.wizard

import android.Manifest
import android.view.View
import android.widget.GridView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.os.bundleOf
import com.extcam.cameraviewer.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.wizard.ConnectionSchemeChoose
import com.zentarix.client.ui.wizard.DeviceConnectionWizardActivity
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanBarcode
import com.zentarix.client.ui.wizard.camerachoose.CameraVendorsController
import com.zentarix.client.ui.wizard.methods.desktop.ConnectionViaDesktopHelp
import com.zentarix.client.ui.wizard.barcode.ZentarixScannerView
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The device wizard's sticker scanner: the code the camera reads is handed on as the scanner view's result handler gets it. */
@RunWith(RobolectricTestRunner::class)
class StickerScannerTest : WizardTestBase() {

    /** The vendors screen's scan button opens the scanner for the model's QR code; a serial number's barcode is the screen's other format. */
    private fun openScanner(cameraAllowed: Boolean = true, format: ScanFormat = ScanFormat.DeviceModel) {
        signIn()
        // The permission is granted before the activity is built. Without it the scanner screen
        // opens on its permission step, as withoutCameraPermissionOnboardingComesFirst shows.
        if (cameraAllowed) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity = Robolectric.buildActivity(DeviceConnectionWizardActivity::class.java).setup().get()
        settle()
        nav = navOf(activity)
        // Only the model format has a button on the vendors screen. Other formats navigate
        // straight to the scanner with the enum's name as the argument, so SerialNumber is passed
        // as "SerialNumber".
        if (format == ScanFormat.DeviceModel) click(activity, activity.getString(R.string.wizard_sn_method_scan_with_camera_title))
        else nav.navigate(R.id.cameraStickerScannerScreen, bundleOf("scanFormat" to format.name)).also { settle() }
        // Both paths must end on the scanner screen before any code is scanned.
        assertEquals(R.id.cameraStickerScannerScreen, nav.currentDestination?.id)
    }

    private fun scan(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE) {
        // Calls the handler the decoder would call, with no raw bytes and no result points, so the
        // test's outcome depends only on the text and the barcode format.
        activity.findViewById<ZentarixScannerView>(R.id.scanner_view).handleResult(Result(text, null, null, format))
        settle()
    }

    @Test
    fun scannedStickerNamesModelAndAttachesItsSerial() {
        openScanner()
        scan("Stand-in Wired S/N: ZXSN0002")
        assertEquals(R.id.cameraModelSummaryScreen, nav.currentDestination?.id)
        // The model of the device the serial number belongs to.
        assertTrue(texts(activity).toString(), texts(activity).contains("Stand-in Wired"))
        // The model is known: the wired steps start at turning the power off, with the sticker's serial.
        val next = activity.getString(R.string.vSetup1_btnNext)
        click(activity, next)
        assertEquals(R.id.turnOffPowerScreen, nav.currentDestination?.id)
        // Three more Nexts go through the Ethernet cable and power-on screens to the connecting
        // screen, the same order followWiredSteps asserts.
        repeat(3) { click(activity, next) }
        settleUntil { nav.currentDestination?.id != R.id.wiredCameraConnectingScreen }
        assertEquals(R.id.wiredCameraConnectedScreen, nav.currentDestination?.id)
        // The serial comes only from the scanned text, since nothing was typed.
        assertTrue(cloud.calls().toString(), cloud.calls().any { it.contains("ZXSN0002") })
    }

    @Test
    fun serialBarcodeOpensSerialInputHoldingIt() {
        openScanner(format = ScanFormat.SerialNumber)
        // A CODE_128 barcode holding only the "S/N: " prefix and the serial.
        scan("S/N: ZXSN0002", BarcodeFormat.CODE_128)
        assertEquals(R.id.manualInputScreen, nav.currentDestination?.id)
        val fields = nodes(activity.window.decorView).mapNotNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text }
        // Exactly one editable field is expected, and it holds the serial without the prefix.
        assertEquals(listOf("ZXSN0002"), fields)
    }

    @Test
    fun unreadableStickerKeepsScanningAndManualInputStaysOpen() {
        openScanner()
        // The text matches neither expected pattern. The scanner stays open, shows the
        // unrecognised-format toast and leaves its progress bar hidden.
        scan("hello")
        assertEquals(R.id.cameraStickerScannerScreen, nav.currentDestination?.id)
        assertEquals(activity.getString(R.string.scan_to_add_unrecognized_format), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.findViewById<View>(R.id.progress_bar).isShown)
        // Without the sticker the serial is typed.
        activity.findViewById<View>(R.id.cant_find_button).performClick()
        settle()
        assertEquals(R.id.manualInputScreen, nav.currentDestination?.id)
    }

    @Test
    fun withoutCameraPermissionOnboardingComesFirst() {
        openScanner(cameraAllowed = false)
        val flipper = activity.findViewById<ViewFlipper>(R.id.flipper)
        // Child 1 of the flipper is the onboarding step; child 0 is the scanner.
        assertEquals(1, flipper.displayedChild)
        val next = activity.getString(R.string.vSetup1_btnNext)
        click(activity, next)
        // Next without the permission leaves the onboarding step showing.
        assertEquals(1, flipper.displayedChild)
        // The permission step asks for the camera; once it is granted the scanner shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        click(activity, next)
        assertEquals(0, flipper.displayedChild)
    }

    @Test
    fun serverToCloudChoiceOpensDesktopHelp() {
        signIn()
        // The scheme choice follows a model that joins through a server: the older grid's second vendor's model.
        Robolectric.buildActivity(ScanBarcode::class.java, ScanBarcode.createFullInfoIntent(app)).setup().get()
            .findViewById<View>(R.id.return_to_manual_btn).performClick()
        // Rows are positions in the grid: row 1 is the second vendor, and row 0 of its model list
        // is that vendor's first model. In VendorGridTest these are Vistacam and Vistacam V1,
        // which leads to the scheme choice.
        val grid = next(CameraVendorsController::class.java).findViewById<GridView>(R.id.vendors_grid)
        for (row in listOf(1, 0)) grid.performItemClick(null, row, 0).also { settle() }
        next(ConnectionSchemeChoose::class.java).findViewById<View>(R.id.server2cloud).performClick()
        val help = next(ConnectionViaDesktopHelp::class.java)
        // The first help item must mention the address "hq.example".
        assertTrue(help.findViewById<TextView>(R.id.text_item_1_1).text.contains("hq.example"))
        // Done leaves the wizard for the cameras list.
        help.findViewById<View>(R.id.link_button).performClick()
        // Compares the class name of the next started intent with MainActivity's.
        assertEquals(MainActivity::class.java.name, startedNext())
    }
}
