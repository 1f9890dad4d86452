/*
 * Robolectric tests for moving a camera to Wi-Fi. openNetworkList gives the Wi-Fi manager's shadow
 * two scan results, then runs the caller's lambda to bring a wizard to the Wi-Fi-supported screen.
 * Tapping Next there starts CameraWifiReconnectionActivity, and the helper walks that activity's
 * nav graph from the check screen to the network list. Each test then picks one network and checks
 * the cloud's state, its recorded calls or the activity's result.
 */
package com.zentarix.client.wizard

import android.content.DialogInterface
import android.net.wifi.WifiManager
import app.device.NetworkSdkHolder
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.DeviceConnectionWizardActivity
import com.zentarix.client.ui.wizard.methods.wifi.CameraWifiReconnectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowScanResult

/** The camera moved to Wi-Fi: from the wired wizard's connected screen through a network of the phone's scan to the reconnecting screen. */
@RunWith(RobolectricTestRunner::class)
class WifiReconnectionTest : WizardTestBase() {

    /** The phone sees two networks; from the wizard's Wi-Fi step, reached by [toWifiStep], the reconnection opens its list. */
    private fun openNetworkList(toWifiStep: () -> FragmentActivity): CameraWifiReconnectionActivity {
        // Arguments are SSID, BSSID, capabilities, signal level in dBm and frequency in MHz.
        // "office" advertises WPA2-PSK, so it is protected; "cafe" lists only [ESS], so it is
        // open.
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(listOf(
            ShadowScanResult.newInstance("office", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
            ShadowScanResult.newInstance("cafe", "00:11:22:33:44:66", "[ESS]", -70, 2437)))
        val wizard = toWifiStep()
        // The lambda must return a wizard already on the Wi-Fi-supported screen.
        assertEquals(R.id.wifiReconnectionSupportedScreen, navOf(wizard).currentDestination?.id)
        click(wizard, wizard.getString(R.string.vSetup1_btnNext))
        val flow = next(CameraWifiReconnectionActivity::class.java)
        assertEquals(R.id.checkWifiScreen, navOf(flow).currentDestination?.id)
        click(flow, flow.getString(R.string.vSetup1_btnNext))
        assertEquals(R.id.chooseNetworkScreen, navOf(flow).currentDestination?.id)
        assertTrue(texts(flow).toString(), texts(flow).containsAll(listOf("office", "cafe")))
        return flow
    }

    @Test
    fun protectedNetworkWithItsPasswordMovesTheCamera() {
        // The wired steps add a camera; its connected screen offers the move to Wi-Fi.
        val flow = openNetworkList {
            openSerialInput()
            followWiredSteps("ZXSN0001")
            click(activity, activity.getString(R.string.wizard_wifi_connect_to_wifi_button))
            activity
        }
        // Picking the protected network opens the reconnecting screen, which asks for the
        // password.
        click(flow, "office")
        assertEquals(R.id.cameraReconnectingScreen, navOf(flow).currentDestination?.id)
        // The password field, typed into as the keyboard does.
        type(flow, "secret-pass")
        click(flow, flow.getString(R.string.wizard_wifi_connect_to_wifi_button))
        assertTrue(texts(flow).toString(), texts(flow).contains(flow.getString(R.string.wizard_wifi_reconnect_to_wifi_camera_connected_to)))
        val servers = koin.get<NetworkSdkHolder>().sdk.api4Service.getCameras().execute()!!
        // Entries whose SSID is "home" are left out, so the check needs exactly one other server
        // and that server must be on "office".
        assertEquals(listOf("office"), servers.map { it.serverInfo?.wifiInfo?.ssid }.filter { it != "home" })
    }

    @Test
    fun refusedCameraEndsTheFlowWithAFailure() {
        // A camera the cloud doesn't know, handed to the wizard's Wi-Fi step as the connected screen does.
        val flow = openNetworkList {
            signIn()
            val wizard = Robolectric.buildActivity(DeviceConnectionWizardActivity::class.java).setup().get()
            settle()
            // The wizard first goes to the manual input screen, then to the Wi-Fi step with a
            // device id.
            navOf(wizard).navigate(R.id.action_vendors_to_manual)
            // The part of "srv99:1" before the colon names the server, as the POST to
            // /servers/srv99/wifi below shows.
            navOf(wizard).navigate(R.id.wifiReconnectionSupportedScreen, bundleOf("deviceId" to "srv99:1"))
            settle()
            wizard
        }
        click(flow, "cafe")
        // An open network needs no password: the camera is sent at once, and the cloud refuses the unknown server.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The connect request must already have been sent while the failure dialog is up.
        assertTrue(cloud.calls().toString(), cloud.calls().any { it.startsWith("POST /servers/srv99/wifi?op=CONNECT") })
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertTrue(flow.isFinishing)
        assertEquals(2, shadowOf(flow).resultCode)
    }
}
