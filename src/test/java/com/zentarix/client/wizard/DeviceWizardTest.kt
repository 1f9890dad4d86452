package com.zentarix.client.wizard

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.device.NetworkSdkHolder
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.wizard.DeviceConnectionWizardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The device connection wizard: the stand-in's vendors, the connection type, the wired flow's steps. */
@RunWith(RobolectricTestRunner::class)
class DeviceWizardTest : WizardTestBase() {
    private lateinit var activity: DeviceConnectionWizardActivity
    private lateinit var nav: NavController

    private fun openSerialInput() {
        signIn()
        activity = Robolectric.buildActivity(DeviceConnectionWizardActivity::class.java).setup().get()
        settle()
        nav = (activity.supportFragmentManager.findFragmentById(R.id.container) as NavHostFragment).navController
        assertTrue(texts(activity).contains("Stand-in"))
        click(activity, "Stand-in")
        assertEquals(R.id.chooseConnectionTypeScreen, nav.currentDestination?.id)
        click(activity, activity.getString(R.string.wizard_wifi_connect_ethernet_title))
        assertEquals(R.id.manualInputScreen, nav.currentDestination?.id)
    }

    /** The serial typed, then Next through turn off, cable and turn on, until the connecting screen has its answer. */
    private fun followWiredSteps(serial: String) {
        type(activity, serial)
        val next = activity.getString(R.string.vSetup1_btnNext)
        for (step in listOf(R.id.turnOffPowerScreen, R.id.connectEthernetScreen, R.id.turnOnPowerScreen)) {
            click(activity, next)
            assertEquals(step, nav.currentDestination?.id)
        }
        click(activity, next)
        // The connecting screen: the camera must stay listed for a while before it counts as added.
        repeat(20) { if (nav.currentDestination?.id == R.id.wiredCameraConnectingScreen) settle() }
    }

    @Test
    fun knownSerialAddsCamera() {
        openSerialInput()
        followWiredSteps("ZXSN0001")
        assertEquals(R.id.wiredCameraConnectedScreen, nav.currentDestination?.id)
        type(activity, "Porch")
        click(activity, activity.getString(R.string.done))
        assertEquals(MainActivity::class.java.name, startedNext())
        val servers = koin.get<NetworkSdkHolder>().sdk.api4Service.getCameras().execute()!!
        assertTrue(servers.flatMap { s -> s.cameras.map { it.name } }.contains("Porch"))
    }

    @Test
    fun unknownSerialShowsNotConnected() {
        openSerialInput()
        followWiredSteps("NOSUCH01")
        assertEquals(R.id.wiredCameraNotConnectedScreen, nav.currentDestination?.id)
    }

    @Test
    fun unreachableCloudKeepsTurnOffStep() {
        openSerialInput()
        type(activity, "ZXSN0001")
        click(activity, activity.getString(R.string.vSetup1_btnNext))
        cloud.stop()
        click(activity, activity.getString(R.string.vSetup1_btnNext))
        val retry = activity.getString(R.string.wizard_wired_retry)
        repeat(10) { if (!texts(activity).contains(retry)) settle() }
        assertEquals(R.id.turnOffPowerScreen, nav.currentDestination?.id)
        assertTrue(texts(activity).contains(retry))
        // Starting again leaves the wired flow for the connection type.
        click(activity, activity.getString(R.string.wizard_wired_restart))
        assertEquals(R.id.chooseConnectionTypeScreen, nav.currentDestination?.id)
    }
}
