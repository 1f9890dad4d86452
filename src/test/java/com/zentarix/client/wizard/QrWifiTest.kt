/*
 * Runs the Wi-Fi QR branch of the device wizard from sign-in to the QR screen, then decodes the QR
 * bitmap with ZXing to check what a camera would read. showQr sets up one scan result and grants
 * the location permission before the wizard starts, clicks through each step with next from
 * WizardTestBase, and returns the QR step together with the decoded text. The text is a JSON
 * array: element 0 is handed to cloud as the attachment token, and elements 1 and 2 are the
 * network name and password. Both tests share this setup and differ in whether cloud is stopped
 * before the attach step.
 */
package com.zentarix.client.wizard

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import app.device.NetworkSdkHolder
import com.extcam.cameraviewer.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.client.ui.wizard.DeviceConnectionWizardActivity
import com.zentarix.client.ui.wizard.methods.qr.Step0CheckWifi
import com.zentarix.client.ui.wizard.methods.qr.Step1TurnOnCamera
import com.zentarix.client.ui.wizard.methods.qr.Step2WirelessNetworkChoose
import com.zentarix.client.ui.wizard.methods.qr.Step3QrToScan
import com.zentarix.client.ui.wizard.methods.qr.Step4CameraAttaching
import com.zentarix.client.ui.wizard.methods.qr.StepXError
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult

/** The device wizard's QR-code-over-Wi-Fi choice: the older flow's steps, the phone's network, the QR the camera reads. */
@RunWith(RobolectricTestRunner::class)
class QrWifiTest : WizardTestBase() {

    /** From the vendor and the Wi-Fi choice through the phone's network and its password to the QR code: its screen and text. */
    private fun showQr(): Pair<Step3QrToScan, String> {
        signIn()
        // One scan result: home-net with a WPA2-PSK capability string, level -50 and frequency
        // 2412, so the network list has an entry to choose.
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(listOf(
            ShadowScanResult.newInstance("home-net", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412)))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val wizard = Robolectric.buildActivity(DeviceConnectionWizardActivity::class.java).setup().get()
        settle()
        click(wizard, "Stand-in")
        click(wizard, wizard.getString(R.string.wizard_wifi_connect_camera_to_wifi_title))
        next(Step0CheckWifi::class.java).findViewById<View>(R.id.next).performClick()
        next(Step1TurnOnCamera::class.java).findViewById<View>(R.id.next).performClick()
        val networks = next(Step2WirelessNetworkChoose::class.java)
        // Clicks the list row at position 1 with id 1; after settle, the password dialog is found
        // under the tag wifi_dialog.
        networks.findViewById<ListView>(R.id.listView).performItemClick(null, 1, 1)
        settle()
        val password = networks.supportFragmentManager.findFragmentByTag("wifi_dialog") as DialogFragment
        password.requireView().findViewById<EditText>(R.id.secret).setText("secret-pass")
        password.requireView().findViewById<View>(R.id.btnOk).performClick()
        val step = next(Step3QrToScan::class.java)
        // The QR image is read back from the image view; the cast fails the test if the drawable
        // is not a BitmapDrawable.
        val qr = (step.findViewById<ImageView>(R.id.qr_code).drawable as BitmapDrawable).bitmap
        // getPixels copies row by row with the width as stride into an array of width times height
        // ARGB ints, the layout RGBLuminanceSource takes.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // HybridBinarizer turns the luminance into black and white and QRCodeReader decodes it;
        // decode throws if it finds no code, which fails the test.
        return step to QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
    }

    @Test
    fun cameraReadingTheQrIsAdded() {
        val (step, text) = showQr()
        val qr = JSONArray(text)
        // Elements 1 and 2 must be the chosen network and the password typed into the dialog.
        assertEquals(listOf("home-net", "secret-pass"), listOf(qr.getString(1), qr.getString(2)))
        // The camera reads the code and reaches the cloud with its token; the next step waits for it in the roster.
        cloud.useAttachmentToken(qr.getString(0))
        step.findViewById<View>(R.id.next).performClick()
        val attaching = next(Step4CameraAttaching::class.java)
        val live = attaching.findViewById<View>(R.id.live_button)
        // The live button shows once attaching has finished, so the test settles until then and
        // only afterwards sets the name.
        settleUntil { live.visibility == View.VISIBLE }
        attaching.findViewById<EditText>(R.id.camera_name_edit).setText("Porch")
        // Watching live: the cameras list, and the player over it.
        live.performClick()
        // startedNext gives the first started class, and the sequence keeps taking started
        // activities until nextStartedActivity returns null; comparing them as sets ignores the
        // order in which the main screen and the player start.
        val started = listOfNotNull(startedNext()) + generateSequence { shadowOf(app).nextStartedActivity?.component?.className }
        assertEquals(setOf(MainActivity::class.java.name, PlayerController::class.java.name), started.toSet())
        val servers = koin.get<NetworkSdkHolder>().sdk.api4Service.getCameras().execute()!!
        assertTrue(servers.flatMap { s -> s.cameras.map { it.name } }.contains("Porch"))
    }

    @Test
    fun unreachableCloudEndsOnErrorStep() {
        val (step, _) = showQr()
        // Stopping cloud after the QR is shown makes attaching fail, so the wizard goes from
        // Step4CameraAttaching on to StepXError.
        cloud.stop()
        step.findViewById<View>(R.id.next).performClick()
        next(Step4CameraAttaching::class.java)
        val error = next(StepXError::class.java)
        // The stand-in's model has no 5 GHz Wi-Fi: the hint shows; retry goes back to the flow's first step.
        assertEquals(View.VISIBLE, error.findViewById<View>(R.id.layout_hint_5ghz).visibility)
        error.findViewById<View>(R.id.retry_button).performClick()
        settle()
        // Retry finishes the error step.
        assertTrue(error.isFinishing)
    }
}
