package com.zentarix.client.camerasettings

import android.content.Intent
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.SplashActivity
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.player.PlayerController
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Signed in, the camera settings opened with the call the player's settings button makes. */
abstract class CameraSettingsTestBase : StandInAppTest() {

    protected fun started(name: String): Intent {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("$name not started")
            if (intent.component?.className == name) return intent
        }
    }

    protected fun openSettingsAsPlayerDoes(camera: String = "srv1:1") {
        signIn()
        startedAfterSplash() // the start data: servers and cameras
        koin.get<CamerasProvider>().subscribeServers(null) // the roster, as the cameras list loads it
        // the player's screen belongs to another issue: any signed-in BaseActivity makes the same call
        val src = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle()
        CameraSettingsController.openCameraSettings(src, camera, PlayerController::class.java, koin.get(), koin.get())
        settle()
    }
}
