/*
 * Tests the Wi-Fi row of camera settings. For a wired camera it walks through the check, the
 * network list and the password dialog. It then confirms that the server was told to connect and
 * now reports the picked network. For a camera without Wi-Fi setup, the row is hidden. The hub is
 * built only after the roster holds the camera and has been refreshed, so the row's visibility
 * follows current server data.
 */
package com.zentarix.client.camerasettings

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import app.device.NetworkSdkHolder
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.wizard.methods.wifi.CheckWifi
import com.zentarix.client.ui.wizard.methods.wifi.NetworkChoose
import com.zentarix.client.ui.wizard.methods.wifi.WifiPasswordEnterDialog
import com.zentarix.sdk.network.data.v5.WifiAccessPoint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Camera settings' Wi-Fi row: the older wired-to-Wi-Fi steps, with the networks the camera's server scans. */
@RunWith(RobolectricTestRunner::class)
class SettingsWifiTest : CameraSettingsTestBase() {

    /**
     * Builds [screen] from the next started intent that names it, skipping earlier ones.
     */
    private fun <T : Activity> build(screen: Class<T>): T = build(screen, started(screen.name))

    /** The settings of [camera] with the roster loaded, as the cameras list has it when the player opens. */
    private fun openHub(camera: String): CameraSettingsController {
        openSettingsAsPlayerDoes(camera)
        // Waits until the roster holds [camera], then refreshes and subscribes again, so the hub
        // reads the camera's server details.
        settleUntil { koin.get<CamerasProvider>().cameraMapErratic.containsKey(camera) }
        runBlocking { koin.get<CamerasProvider>().refreshRepository() }
        koin.get<CamerasProvider>().subscribeServers(null)
        settle()
        return build(CameraSettingsController::class.java)
    }

    /**
     * Asks the API directly for server srv1 and returns its reported SSID, or null when the server
     * has no Wi-Fi info; the !! fails the test on a null body.
     */
    private fun ssid() = koin.get<NetworkSdkHolder>().sdk.api4Service.getCameras().execute()!!
        .first { it.id == "srv1" }.serverInfo?.wifiInfo?.ssid

    @Test
    fun wiredCameraJoinsPickedNetwork() {
        val row = openHub("srv1:2").findViewById<View>(R.id.itemWifiSettings)
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        settle()
        build(CheckWifi::class.java).findViewById<View>(R.id.next).performClick()
        settle()
        val choose = build(NetworkChoose::class.java)
        val list = choose.findViewById<ListView>(R.id.listView)
        // Items that are not access points map to null, so only real networks are matched; indexOf
        // then gives the list position of office.
        val names = (0 until list.adapter.count).map { (list.adapter.getItem(it) as? WifiAccessPoint)?.ssid }
        assertTrue(names.toString(), names.containsAll(listOf("home", "guest", "office")))
        list.performItemClick(null, names.indexOf("office"), 0)
        settle()
        val password = choose.supportFragmentManager.findFragmentByTag("wifi_dialog") as WifiPasswordEnterDialog
        password.requireView().findViewById<EditText>(R.id.secret).setText("secret-pass")
        password.requireView().findViewById<View>(R.id.btnOk).performClick()
        settle()
        // The server is told to join; in Robolectric runs the SDK answers on OkHttp's thread (isTestRun), where the
        // next dialog (unplug the cable, then wait for the roster) can't be built: the cloud's answer is read instead.
        assertTrue(cloud.calls().toString(), cloud.calls().any { it.startsWith("POST /servers/srv1/wifi?op=CONNECT") })
        assertEquals("office", ssid())
    }

    @Test
    fun cameraWithoutWifiSetupHasNoWifiRow() {
        assertEquals(View.GONE, openHub("srv1:1").findViewById<View>(R.id.itemWifiSettings).visibility)
    }
}
