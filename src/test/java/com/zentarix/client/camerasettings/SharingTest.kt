package com.zentarix.client.camerasettings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import com.extcam.cameraviewer.R
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.SharingController
import com.zentarix.client.ui.SplashActivity
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.client.simpleui.validatoredit.ValidatorInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharingTest : CameraSettingsTestBase() {

    private fun <T : Activity> build(screen: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume().visible().get().also { settle() }

    /** Signs in, opens the camera's settings hub as the player does, and clicks its share row. */
    private fun openSharing(): SharingController {
        openSettingsAsPlayerDoes()
        val hub = build(CameraSettingsController::class.java, started(CameraSettingsController::class.java.name))
        hub.findViewById<View>(R.id.itemShare).performClick()
        settle()
        return build(SharingController::class.java, started(SharingController::class.java.name))
    }

    @Test
    fun emptyEmailShowsError() {
        val s = openSharing()
        s.findViewById<View>(R.id.shareMonitorButton).performClick()
        val email = s.findViewById<ValidatorInputView>(R.id.emailInput)
        email.text = "friend@example.com"
        assertTrue(s.findViewById<Button>(R.id.btnAddNewUser).isEnabled)
        email.text = "" // erased
        assertFalse(s.findViewById<Button>(R.id.btnAddNewUser).isEnabled)
        assertEquals(app.getString(R.string.validator_enter_proper_email), email.helperText.toString())
    }
}
