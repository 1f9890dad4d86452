package com.zentarix.client.camerasettings

import android.content.Intent
import android.net.Uri
import android.view.View
import app.device.NetworkSdkHolder
import com.extcam.cameraviewer.R
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.SplashActivity
import com.zentarix.client.ui.player.PlayerController
import deeplink.DeepLinkBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraSettingsTest : StandInAppTest() {

    private fun signIn() {
        koin.get<settings.AuthRepository>().logInUsingPassword("demo@example.com", "demo-password")
        settle()
    }

    private fun started(name: String): Intent {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("$name not started")
            if (intent.component?.className == name) return intent
        }
    }

    /** The call the player's settings button makes. */
    private fun openSettings(camera: String = "srv1:1"): CameraSettingsController {
        signIn()
        startedAfterSplash() // the start data: servers and cameras
        // the player's screen belongs to another issue: any signed-in BaseActivity makes the same call
        val src = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle()
        CameraSettingsController.openCameraSettings(src, camera, PlayerController::class.java, koin.get(), koin.get())
        settle()
        val settings = Robolectric.buildActivity(CameraSettingsController::class.java, started(CameraSettingsController::class.java.name)).setup().get()
        settle()
        return settings
    }

    @Test
    fun settingsOpenFromPlayer() {
        val s = openSettings()
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.itemRename).visibility)
    }

    @Test
    fun deepLinkOpensSettings() {
        signIn()
        val token = DeepLinkBuilder.getAccessToken(koin.get<NetworkSdkHolder>().sdk)
        val uri = Uri.parse("https://extcam.com/app/camera-settings?accessToken=$token&camera=srv1:2")
        val s = Robolectric.buildActivity(CameraSettingsController::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        settle()
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.itemRename).visibility)
    }
}
