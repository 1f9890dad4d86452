package com.zentarix.client.wizard

import android.app.Activity
import android.view.View
import app.device.NetworkSdkHolder
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnection
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectionSucceeded
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older flow: a typed serial number the cloud knows, the wired steps, the new camera listed. */
@RunWith(RobolectricTestRunner::class)
class TypedSerialTest : WizardTestBase() {
    @Test
    fun typedSerialAddsCamera() {
        submitTypedCode("ZXSN0001")
        // Each wired step watches for the camera; the stand-in attaches it at once, so it shows up on an early step.
        var step: Activity = next(WiredCameraConnection::class.java)
        while (step is WiredCameraConnection) {
            val nextButton = step.findViewById<View>(R.id.next)
            if (shadowOf(app).peekNextStartedActivity() == null && nextButton.visibility == View.VISIBLE) nextButton.performClick()
            settleUntil { shadowOf(app).peekNextStartedActivity() != null } // the last step waits for the camera
            step = next()
        }
        assertTrue(step is WiredCameraConnectionSucceeded)
        val servers = koin.get<NetworkSdkHolder>().sdk.api4Service.getCameras().execute()!!
        assertTrue(servers.flatMap { s -> s.cameras.map { it.name } }.contains("Stand-in Wired"))
    }
}
