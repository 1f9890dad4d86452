/*
 * Checks the motion detection and archive recording screens of a camera, for both kinds of camera
 * this suite uses: plugin settings (srv1:1) and cloud config (srv1:3). The build override keeps
 * every activity controller in opened, so back can later take a screen through pause, stop and
 * destroy as leaving it would. A test opens a screen from the hub, changes values with touches,
 * listener calls or menu items, lets the saves finish, then reopens the hub and reads the values
 * back. Two tests watch how the recording screen behaves when the camera changes on the backend
 * while the screen is open.
 */
package com.zentarix.client.camerasettings

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import app.device.NetworkSdkHolder
import app.interop.getNavController
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.MotionAreaController
import com.zentarix.client.ui.MotionSettingsController
import com.zentarix.client.ui.archiverecording.ArchiveRecordingSettingsActivity
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.MotionDetectorActivity
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.MotionDetectorZoneActivity
import com.zentarix.client.widget.MotionAreaSelection
import org.honorato.multistatetogglebutton.MultiStateToggleButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * Opening, clicking, saving and the cloud backend come from CameraSettingsTestBase, and build is
 * overridden here.
 */
@RunWith(RobolectricTestRunner::class)
class MotionAndRecordingTest : CameraSettingsTestBase() {

    /**
     * Holds every controller that build created, in order, so that back and visible can reach them
     * later.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Kept, so that [back] can close the screen as the user does. */
    override fun <T : Activity> build(screen: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(screen, intent).also { opened += it }.create().start().postCreate(null).resume().get().also { settle() }

    /** The user leaves the screen with back. */
    private fun back(screen: Activity) {
        // The controller is found by identity with the activity. The screen is then paused,
        // stopped and destroyed, the same steps as leaving it with back.
        opened.first { it.get() === screen }.pause().stop().destroy()
        settle()
    }

    @Test
    fun pluginMotionSensitivityAndAreaReadBack() {
        openSettingsAsPlayerDoes("srv1:1")
        val motion = click(reopenHub(), R.id.itemMotion, MotionSettingsController::class.java)
        motion.findViewById<MultiStateToggleButton>(R.id.multiButtonSensitivity).value = 2 // high
        // Saving goes through the screen's own menu item.
        menu(motion, R.id.action_save)

        val again = click(reopenHub(), R.id.itemMotion, MotionSettingsController::class.java)
        assertEquals(2, again.findViewById<MultiStateToggleButton>(R.id.multiButtonSensitivity).value)
        // the area screen: the selection dragged to the upper-left quarter, saved on return
        again.findViewById<View>(R.id.btnSelectArea).performClick()
        // The area screen is started for a result, and the request is taken from the motion
        // screen's shadow.
        val forResult = shadowOf(again).nextStartedActivityForResult
        val area = build(MotionAreaController::class.java, forResult.intent)
        // This sets the selection, in the widget's own cells, to 0,0 through 6,4.
        area.findViewById<MotionAreaSelection>(R.id.selectionWidget).setSelection(0, 0, 6, 4)
        menu(area, R.id.action_save)
        // The area screen's result code is handed back to the motion screen by hand, as the
        // framework would do on return.
        shadowOf(again).receiveResult(forResult.intent, shadowOf(area).resultCode, null)
        settle()

        val third = click(reopenHub(), R.id.itemMotion, MotionSettingsController::class.java)
        val selection = third.findViewById<MotionAreaSelection>(R.id.selectionWidget)
        // The widget's api coordinates must come back exactly as they were set on the area screen.
        assertEquals(listOf(0, 0, 6, 4), listOf(selection.apiX1, selection.apiY1, selection.apiX2, selection.apiY2))
        assertEquals(2, third.findViewById<MultiStateToggleButton>(R.id.multiButtonSensitivity).value)
    }

    @Test
    fun areaCornerDraggedAfterTheSelectionWasMovedResizesIt() {
        openSettingsAsPlayerDoes("srv1:1")
        val motion = click(reopenHub(), R.id.itemMotion, MotionSettingsController::class.java)
        motion.findViewById<View>(R.id.btnSelectArea).performClick()
        val area = build(MotionAreaController::class.java, shadowOf(motion).nextStartedActivityForResult.intent)
        // The newest controller is made visible so that the widget gets laid out; until then its
        // width is 0.
        opened.last().visible()
        val selection = area.findViewById<MotionAreaSelection>(R.id.selectionWidget)
        // The drag positions below are fractions of the widget's size, so they are only valid once
        // the widget has a width.
        settleUntil { selection.width > 0 }
        selection.setSelection(0, 0, 6, 4)
        // slow drags (no fling), in fractions of the widget
        fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
            val (w, h) = selection.width to selection.height
            // The event times are 0, 500 and 1000 ms, slow enough that the gesture is not taken
            // for a fling.
            selection.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX * w, fromY * h, 0))
            selection.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, toX * w, toY * h, 0))
            selection.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, toX * w, toY * h, 0))
        }
        // the whole selection three cells to the right, then its lower-right corner one cell out
        drag(0.25f, 0.25f, 0.5f, 0.25f)
        // Dragging across a quarter of the width moved the selection by 3 cells, so the asserts
        // imply a grid 12 cells wide. The y values imply 8 cells high, because y2 = 4 lies at half
        // the height.
        assertEquals(listOf(3, 0, 9, 4), listOf(selection.apiX1, selection.apiY1, selection.apiX2, selection.apiY2))
        // The drag starts at 0.75 and 0.5 of the widget, which is the corner at (9, 4). It ends at
        // 10.5 by 5.5 cells, and the corner lands on (10, 5).
        drag(0.75f, 0.5f, 0.875f, 0.6875f)
        assertEquals(listOf(3, 0, 10, 5), listOf(selection.apiX1, selection.apiY1, selection.apiX2, selection.apiY2))
    }

    @Test
    fun cloudMotionSensitivityAndZoneReadBack() {
        openSettingsAsPlayerDoes("srv1:3")
        val motion = click(reopenHub(), R.id.itemMotion, MotionDetectorActivity::class.java)
        // the user drags the slider to 83 % (it snaps to the 10 % step) and lets go
        val bar = motion.findViewById<SeekBar>(R.id.sensitivitySeekBar)
        // The seek bar listener is called in the order a real drag fires it: start tracking,
        // progress, stop.
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        listener.onProgressChanged(bar, 83, true)
        listener.onStopTrackingTouch(bar)
        settle()
        // the zone screen: cleared and saved
        val zone = click(motion, R.id.editMotionAreaButton, MotionDetectorZoneActivity::class.java)
        // Clearing removes every zone, and saving stores the empty set.
        menu(zone, R.id.action_clear)
        menu(zone, R.id.action_save)
        // the screen closes once the patched camera has been fetched again
        settleUntil { zone.isFinishing }
        // settleUntil stops waiting once the zone screen finishes, and this assert fails if it
        // never does.
        assertTrue(zone.isFinishing)
        // The zone screen is closed first and the motion screen second, so the next hub opening
        // builds new screens.
        back(zone)
        back(motion)

        val again = click(reopenHub(), R.id.itemMotion, MotionDetectorActivity::class.java)
        // 83 % was stored as 80, which is the 10 % step it snaps to.
        assertEquals(80, again.findViewById<SeekBar>(R.id.sensitivitySeekBar).progress)
        // The empty-zones label shows because the zones were cleared.
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.emptyZonesLabel).visibility)
    }

    @Test
    fun recordingModeReadsBack() {
        openSettingsAsPlayerDoes("srv1:1")
        val recording = click(reopenHub(), R.id.itemArchive, ArchiveRecordingSettingsActivity::class.java)
        assertTrue(recording.findViewById<RadioButton>(R.id.continuous_radio).isChecked)
        // apply waits for another mode; the schedule button for recording on schedule
        assertFalse(recording.findViewById<View>(R.id.apply_btn).isEnabled)
        assertFalse(recording.findViewById<View>(R.id.configure_schedule_btn).isEnabled)
        recording.findViewById<View>(R.id.record_events_radio).performClick()
        // Choosing a different mode enables Apply.
        assertTrue(recording.findViewById<View>(R.id.apply_btn).isEnabled)
        recording.findViewById<View>(R.id.apply_btn).performClick()
        settle()

        val again = click(reopenHub(), R.id.itemArchive, ArchiveRecordingSettingsActivity::class.java)
        // The reopened screen shows the mode that was applied.
        assertTrue(again.findViewById<RadioButton>(R.id.record_events_radio).isChecked)
    }

    @Test
    fun recordingScreenAsksForARemovedCameraOncePerUpdatePeriod() {
        openSettingsAsPlayerDoes("srv1:1")
        click(reopenHub(), R.id.itemArchive, ArchiveRecordingSettingsActivity::class.java)
        // the camera is removed elsewhere (the user's other phone) while the screen keeps it updated
        koin.get<NetworkSdkHolder>().sdk.api5Service!!.deleteCamera("srv1:1").execute()
        // Counts the cloud's GET requests for srv1:1; the difference from before gives the
        // requests made after the deletion.
        val asked = { cloud.calls().count { it.startsWith("POST /cameras/srv1:1?op=GET") } }
        val before = asked()
        var rounds = 0
        // The loop ends after 120 rounds of waitFor.
        waitFor { rounds++ >= 120 } // 30 s of the main looper's clock, on which the 10 s period runs
        // The count must fall between 1 and 5: the screen keeps asking for the removed camera, but
        // no faster than its update period.
        assertTrue("asked ${asked() - before} times", asked() - before in 1..5)
    }

    @Test
    fun recordingScreenOfACameraWhoseCloudArchiveEndedShowsNoArchiveRecording() {
        openSettingsAsPlayerDoes("srv1:1")
        val hub = reopenHub()
        // The cloud archive ends after the hub has loaded, so the hub still shows the row.
        cloud.endCloudArchive("srv1:1") // its plan lapses while the hub still shows the row
        val recording = click(hub, R.id.itemArchive, ArchiveRecordingSettingsActivity::class.java)
        // the screen fetches the camera anew and moves to the no-recording screen
        val nav = recording.getNavController(R.id.nav_host)
        // The screen fetches the camera again and goes to no_archive_recording. settleUntil
        // returns whether that happened.
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.no_archive_recording })
    }
}
