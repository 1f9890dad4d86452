/*
 * Checks the rows of the camera settings hub. Each test opens the hub for a camera, taps a row to
 * reach its settings screen, changes a value and saves. It then reopens the hub with reopenHub and
 * reads the value back, so a value that is shown but never stored fails. Other tests check calls
 * that reach the cloud: the test push, camera deletion and a calls aggregator given no calls.
 */
package com.zentarix.client.camerasettings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.CallsAggregator
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.NotificationsOptionsController
import com.zentarix.client.ui.RotationSettingsController
import com.zentarix.client.ui.SoftwareUpdatesController
import com.zentarix.client.ui.SoundDetectorSettingsController
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import org.honorato.multistatetogglebutton.MultiStateToggleButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Helpers such as click, save, reopenHub, started and cloud come from CameraSettingsTestBase.
 */
@RunWith(RobolectricTestRunner::class)
class HubRowsTest : CameraSettingsTestBase() {

    /** Made visible where a click posts its work to the clicked view's queue (run once attached). */
    private fun <T : Activity> shown(screen: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(screen, intent).setup().get().also { settle() }

    /**
     * The hub is opened the way the player opens it, and then built from the intent that this step
     * started.
     */
    private fun open(camera: String = "srv1:1"): CameraSettingsController {
        openSettingsAsPlayerDoes(camera)
        return build(CameraSettingsController::class.java, started(CameraSettingsController::class.java.name))
    }

    /**
     * A row's switch is found inside the row's own view, because several rows share the switchItem
     * id.
     */
    private fun switchOf(screen: Activity, item: Int) = screen.findViewById<View>(item).findViewById<CompoundButton>(R.id.switchItem)

    @Test
    fun rotationReadsBack() {
        val rotation = click(open(), R.id.itemRotation, RotationSettingsController::class.java)
        rotation.findViewById<MultiStateToggleButton>(R.id.multiButtonAngle).value = 1 // 180°
        save(rotation)
        // Saving must close the rotation screen.
        assertTrue(rotation.isFinishing)
        val again = click(reopenHub(), R.id.itemRotation, RotationSettingsController::class.java)
        // The value is read from a hub that was opened again, so it comes from storage, not from
        // the old screen.
        assertEquals(1, again.findViewById<MultiStateToggleButton>(R.id.multiButtonAngle).value)
    }

    @Test
    fun soundDetectorReadsBackOnPluginAndCloudConfigCameras() {
        // Front door: the detector plugin, with its sensitivity
        val sound = click(open(), R.id.itemSound, SoundDetectorSettingsController::class.java)
        // The sound detector starts off for Front door, so turning it on is a real change.
        assertFalse(switchOf(sound, R.id.itemOnOff).isChecked)
        switchOf(sound, R.id.itemOnOff).performClick()
        sound.findViewById<MultiStateToggleButton>(R.id.multiButtonSensitivity).value = 3
        save(sound)
        val again = click(reopenHub(), R.id.itemSound, SoundDetectorSettingsController::class.java)
        // Both the switch and the sensitivity must come back as saved.
        assertTrue(switchOf(again, R.id.itemOnOff).isChecked)
        assertEquals(3, again.findViewById<MultiStateToggleButton>(R.id.multiButtonSensitivity).value)

        // Garage: the camera's cloud config, its sensitivity a point in 0..100
        val garage = click(open("srv1:3"), R.id.itemSound, SoundDetectorSettingsController::class.java)
        // Garage also starts off, and this time the setting goes through the camera's cloud
        // config.
        assertFalse(switchOf(garage, R.id.itemOnOff).isChecked)
        switchOf(garage, R.id.itemOnOff).performClick()
        // Once the detector is turned on, the sensitivity control starts at index 1.
        assertEquals(1, garage.findViewById<MultiStateToggleButton>(R.id.multiButtonSensitivity).value) // 50
        garage.findViewById<MultiStateToggleButton>(R.id.multiButtonSensitivity).value = 3
        save(garage)
        val garageAgain = click(reopenHub(), R.id.itemSound, SoundDetectorSettingsController::class.java)
        assertTrue(switchOf(garageAgain, R.id.itemOnOff).isChecked)
        // The index saved for Garage has to survive the round trip through the cloud config.
        assertEquals(3, garageAgain.findViewById<MultiStateToggleButton>(R.id.multiButtonSensitivity).value)
    }

    @Test
    fun notificationOptionReadsBack() {
        open().findViewById<View>(R.id.alertsOptions).performClick()
        // Built through shown, which makes the screen visible, so that clicks posted to its views
        // actually run.
        val options = shown(NotificationsOptionsController::class.java, started(NotificationsOptionsController::class.java.name))
        assertTrue(switchOf(options, R.id.toggle_motion_events).isChecked)
        // The option is stored as soon as it is toggled, with no save step, and settle lets that
        // request finish.
        options.findViewById<View>(R.id.toggle_motion_events).performClick() // saved at once
        settle()
        val again = click(reopenHub(), R.id.alertsOptions, NotificationsOptionsController::class.java)
        assertFalse(switchOf(again, R.id.toggle_motion_events).isChecked)
        // Only the tapped option changes: motion is now off and sound is still on.
        assertTrue(switchOf(again, R.id.toggle_sound_events).isChecked)
    }

    @Test
    fun softwareUpdatesShowVersion() {
        val updates = click(open(), R.id.itemUpdates, SoftwareUpdatesController::class.java)
        // The current-version line is the resource string filled in with the version reported for
        // the camera.
        assertEquals(app.getString(R.string.vUpdates_txtCurrent, "1.0.0"), updates.findViewById<TextView>(R.id.txtCurrentVersion).text.toString())
        assertEquals(app.getString(R.string.vUpdates_txtCameraUpToDate), updates.findViewById<TextView>(R.id.txtMain).text.toString())
    }

    @Test
    fun testPushReachesCloud() {
        open().findViewById<View>(R.id.sendTestNotification).performClick()
        settle()
        // cloud.calls() lists the requests the backend received. One of them must be the test push
        // POST for srv1:1.
        assertTrue(cloud.calls().any { it.startsWith("POST /cameras/srv1:1/notifications?op=TEST") })
    }

    @Test
    fun deletedCameraLeavesCamerasList() {
        val hub = open("srv1:2")
        // Delete asks for confirmation in an AlertDialog, and its positive button confirms.
        hub.findViewById<View>(R.id.itemDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(hub.isFinishing)
        // subscribeServers(null) makes the provider load the servers again before its map is
        // checked.
        koin.get<CamerasProvider>().subscribeServers(null)
        settle()
        assertFalse(koin.get<CamerasProvider>().cameraMapErratic.containsKey("srv1:2"))
        // Only the deleted camera drops out; srv1:1 stays in the map.
        assertTrue(koin.get<CamerasProvider>().cameraMapErratic.containsKey("srv1:1"))
    }

    @Test
    fun noGrantCallsToDeleteSucceedAtOnce() {
        val statuses = mutableListOf<CallStatusListener.CallStatus>()
        // An aggregator given an empty list of calls is started with a listener that records each
        // status.
        CallsAggregator(emptyList<NetworkCall<Void>>(), object : CallStatusListener<Void> {
            override fun onChanged(call: NetworkCall<Void>?, status: CallStatusListener.CallStatus, value: Void?, error: NetworkError?) { statuses += status }
        }).start()
        // With nothing to wait for, it reports SUCCEEDED exactly once.
        assertEquals(listOf(CallStatusListener.CallStatus.SUCCEEDED), statuses)
    }
}
