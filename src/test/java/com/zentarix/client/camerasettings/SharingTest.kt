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
import com.zentarix.client.widget.SettingsItem
import android.widget.LinearLayout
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

    /** Not made visible: in Robolectric runs the SDK hands results to listeners on OkHttp's thread (isTestRun), where an attached view refuses changes. */
    private fun <T : Activity> build(screen: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume().get().also { settle() }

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

    @Test
    fun sharingWithEmailListsGrantee() {
        val s = openSharing()
        s.findViewById<View>(R.id.shareMonitorButton).performClick()
        s.findViewById<ValidatorInputView>(R.id.emailInput).text = "2fa@example.com" // the stand-in's other user
        s.findViewById<Button>(R.id.btnAddNewUser).performClick()
        settle()
        // The screen's own reload after the share starts a progress dialog on OkHttp's thread (isTestRun),
        // which has no looper: the list is read as the screen shows it when opened again.
        val again = build(SharingController::class.java, s.intent)
        val list = again.findViewById<LinearLayout>(R.id.loutList)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<SettingsItem>().map { it.text }
        assertEquals(listOf("2fa@example.com"), rows)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.scrollList).visibility)
    }
}
