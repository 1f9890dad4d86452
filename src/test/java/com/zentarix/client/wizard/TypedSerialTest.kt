package com.zentarix.client.wizard

import android.view.View
import app.device.NetworkSdkHolder
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnection
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectionSucceeded
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older flow: a typed serial number the cloud knows, the wired steps, the new camera listed. */
@RunWith(RobolectricTestRunner::class)
class TypedSerialTest : WizardTestBase() {
    @Test
    fun typedSerialAddsCamera() {
        submitTypedCode("ZXSN0001")
        var step = next(WiredCameraConnection::class.java)
        repeat(3) {
            step.findViewById<View>(R.id.next).performClick()
            step = next(WiredCameraConnection::class.java)
        }
        next(WiredCameraConnectionSucceeded::class.java)
        val servers = koin.get<NetworkSdkHolder>().sdk.api4Service.getCameras().execute()!!
        assertTrue(servers.flatMap { s -> s.cameras.map { it.name } }.contains("Stand-in Wired"))
    }
}
