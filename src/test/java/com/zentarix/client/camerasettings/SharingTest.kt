/*
 * Tests the sharing screen reached from the settings hub. The add button follows e-mail
 * validation, and sharing with a known user lists that user. A second share with the same address
 * is refused with a dialog, and removing the grantee empties the list. Results are checked on a
 * freshly built SharingController from the same intent. The count of share calls the cloud
 * recorded shows how many requests were really sent.
 */
package com.zentarix.client.camerasettings

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.SharingController
import com.zentarix.client.simpleui.validatoredit.ValidatorInputView
import com.zentarix.client.widget.SettingsItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SharingTest : CameraSettingsTestBase() {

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
        // A valid address enables the add button. Erasing it disables the button, and the input's
        // helper text shows the proper-email message.
        assertTrue(s.findViewById<Button>(R.id.btnAddNewUser).isEnabled)
        email.text = "" // erased
        assertFalse(s.findViewById<Button>(R.id.btnAddNewUser).isEnabled)
        assertEquals(app.getString(R.string.validator_enter_proper_email), email.helperText.toString())
    }

    /** Types the e-mail on the add screen and shares; the screen is then opened again (see below). */
    private fun shareWith(s: SharingController, email: String): SharingController {
        s.findViewById<ValidatorInputView>(R.id.emailInput).text = email
        s.findViewById<Button>(R.id.btnAddNewUser).performClick()
        settle()
        // The screen's own reload after the share starts a progress dialog on OkHttp's thread (isTestRun),
        // which has no looper: the list is read as the screen shows it when opened again.
        return build(SharingController::class.java, s.intent)
    }

    /**
     * Only SettingsItem children of loutList count as rows; any other children of the list are
     * skipped.
     */
    private fun rows(s: SharingController): List<SettingsItem> =
        s.findViewById<LinearLayout>(R.id.loutList).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }.filterIsInstance<SettingsItem>()

    /**
     * Sharing and removing both post to this path, so one share and one removal make a count of 2.
     */
    private fun shares() = cloud.calls().count { it.startsWith("POST /public/roster/share") }

    @Test
    fun sharingWithEmailListsGrantee() {
        val s = openSharing()
        s.findViewById<View>(R.id.shareMonitorButton).performClick()
        val again = shareWith(s, "2fa@example.com") // the stand-in's other user
        assertEquals(listOf("2fa@example.com"), rows(again).map { it.text })
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.scrollList).visibility)
    }

    @Test
    fun listedGranteeIsNotAddedTwiceAndRemovingEndsTheGrant() {
        val s = openSharing()
        s.findViewById<View>(R.id.shareMonitorButton).performClick()
        val listed = shareWith(s, "2fa@example.com")
        listed.onOptionsItemSelected(RoboMenuItem(R.id.action_add))
        // The repeat share is stopped before any request: a dialog names the address and the
        // camera, Front door, and the share count stays 1.
        shareWith(listed, "2fa@example.com")
        val duplicate = app.getString(R.string.phone_sharing_duplicate_grantee_error, "2fa@example.com", "Front door")
        assertTrue(ShadowDialog.getShownDialogs().any { (it as? MaterialDialog)?.contentView?.text.toString() == duplicate })
        assertEquals(1, shares())

        listed.onBackPressed() // back to the list
        settle()
        // The single row is selected, then removed; confirming the alert's positive button sends
        // the removal.
        rows(listed).single().performClick()
        listed.findViewById<View>(R.id.btnRemoveUser).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val after = build(SharingController::class.java, s.intent)
        assertEquals(2, shares())
        // After the removal, the list has no rows and the empty view is shown instead.
        assertTrue(rows(after).isEmpty())
        assertEquals(View.VISIBLE, after.findViewById<View>(R.id.scrollEmpty).visibility)
    }
}
