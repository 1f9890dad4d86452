/*
 * Shared steps for the camera-settings tests: sign in, load the server and camera roster, open the
 * settings hub through the same static call the player makes, then drive one screen after another.
 * Each screen a click opens is found in the application's queue of started intents and built by
 * hand with Robolectric, because nothing in the run launches it. Every step ends with settle(), so
 * posted work and pending answers finish before the next step reads a screen.
 */
package com.zentarix.client.camerasettings

import android.app.Activity
import android.content.Intent
import android.view.View
import com.extcam.cameraviewer.R
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.SplashActivity
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.player.PlayerController
import org.robolectric.Robolectric
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** Signed in, the camera settings opened with the call the player's settings button makes. */
abstract class CameraSettingsTestBase : StandInAppTest() {

    /**
     * Takes started intents off the queue until one names the class [name]. Intents for other
     * screens that come first are dropped, and an empty queue fails the test.
     */
    protected fun started(name: String): Intent {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("$name not started")
            if (intent.component?.className == name) return intent
        }
    }

    protected fun openSettingsAsPlayerDoes(camera: String = "srv1:1") {
        signIn()
        startedAfterSplash() // the start data: servers and cameras
        // Runs after startedAfterSplash, so the roster is built from the start data that call just
        // loaded.
        koin.get<CamerasProvider>().subscribeServers(null) // the roster, as the cameras list loads it
        // a signed-in BaseActivity stands in for the player's screen: it makes the same call
        val src = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle()
        CameraSettingsController.openCameraSettings(src, camera, PlayerController::class.java, koin.get(), koin.get())
        settle()
    }

    /** Not made visible: the SDK hands results to listeners on its own thread in Robolectric runs (isTestRun). */
    protected open fun <T : Activity> build(screen: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume().get().also { settle() }

    /** The hub again, as the player opens it, after the cameras list has loaded the roster anew. */
    protected fun reopenHub(): CameraSettingsController {
        // The repository is refreshed before subscribing, so values saved by the previous screen
        // are in the roster the hub reads. The queue is then cleared, so a later started() finds
        // only intents from this new hub.
        runBlocking { koin.get<CamerasProvider>().refreshRepository() }
        koin.get<CamerasProvider>().subscribeServers(null)
        settle()
        shadowOf(app).clearNextStartedActivities()
        return build(CameraSettingsController::class.java,
            Intent(app, CameraSettingsController::class.java).putExtra("caller", "PlayerController"))
    }

    /** Clicks a row or button and builds the screen it starts. */
    protected fun <T : Activity> click(from: Activity, view: Int, screen: Class<T>): T {
        from.findViewById<View>(view).performClick()
        settle()
        return build(screen, started(screen.name))
    }

    protected fun menu(screen: Activity, item: Int) {
        screen.onOptionsItemSelected(RoboMenuItem(item))
        settle()
    }

    protected fun save(screen: Activity) = menu(screen, R.id.action_save)
}
