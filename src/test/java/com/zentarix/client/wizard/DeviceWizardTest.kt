/*
 * Walks the wired branch of the device wizard: each test opens the serial input through
 * WizardTestBase, and nav.currentDestination then tells which screen the flow ended on. A known
 * serial reaches the connected screen, an unknown one reaches the not-connected screen, and an
 * unreachable cloud leaves the flow on the power-off step.
 */
package com.zentarix.client.wizard

import app.device.NetworkSdkHolder
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The device connection wizard: the stand-in's vendors, the connection type, the wired flow's steps. */
@RunWith(RobolectricTestRunner::class)
class DeviceWizardTest : WizardTestBase() {
    @Test
    fun knownSerialAddsCamera() {
        openSerialInput()
        followWiredSteps("ZXSN0001")
        assertEquals(R.id.wiredCameraConnectedScreen, nav.currentDestination?.id)
        type(activity, "Porch")
        click(activity, activity.getString(R.string.done))
        assertEquals(MainActivity::class.java.name, startedNext())
        // The check goes past the screens: the cameras are fetched through the held SDK, and the
        // camera names of all servers are flattened into one list where Porch must appear.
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
        // cloud is stopped between the two Next clicks, so the first step goes through and only
        // the second meets the stopped cloud.
        cloud.stop()
        click(activity, activity.getString(R.string.vSetup1_btnNext))
        val retry = activity.getString(R.string.wizard_wired_retry)
        // The retry text shows only after queued work has run, so the test settles until it
        // appears instead of checking at once.
        settleUntil { texts(activity).contains(retry) }
        assertEquals(R.id.turnOffPowerScreen, nav.currentDestination?.id)
        assertTrue(texts(activity).contains(retry))
        // Starting again leaves the wired flow for the connection type.
        click(activity, activity.getString(R.string.wizard_wired_restart))
        assertEquals(R.id.chooseConnectionTypeScreen, nav.currentDestination?.id)
    }
}
