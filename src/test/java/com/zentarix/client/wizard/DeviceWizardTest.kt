package com.zentarix.client.wizard

import androidx.navigation.fragment.NavHostFragment
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.DeviceConnectionWizardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The device connection wizard: the stand-in's vendors, the connection type, the wired flow's serial input. */
@RunWith(RobolectricTestRunner::class)
class DeviceWizardTest : WizardTestBase() {
    @Test
    fun vendorAndWiredTypeLeadToSerialInput() {
        signIn()
        val activity = Robolectric.buildActivity(DeviceConnectionWizardActivity::class.java).setup().get()
        settle()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.container) as NavHostFragment).navController
        assertTrue(texts(activity).contains("Stand-in"))
        click(activity, "Stand-in")
        assertEquals(R.id.chooseConnectionTypeScreen, nav.currentDestination?.id)
        click(activity, activity.getString(R.string.wizard_wifi_connect_ethernet_title))
        assertEquals(R.id.manualInputScreen, nav.currentDestination?.id)
    }
}
