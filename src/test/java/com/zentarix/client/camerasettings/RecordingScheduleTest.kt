/*
 * Checks that an interval set on the weekly recording schedule is stored. The test switches the
 * camera to recording on schedule and opens the schedule screen. There it sets one continuous
 * interval on Wednesday and applies it. It then reloads the roster, opens the schedule again and
 * reads that day's cuts from the screen's view model. Screens here are built with setup(), so they
 * are visible, and a new hub is built for each row.
 */
package com.zentarix.client.camerasettings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import com.extcam.cameraviewer.R
import com.zentarix.client.common.model.MotionMode
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.simpleui.views.RangeLabelView
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.archiverecording.ArchiveRecordingSettingsActivity
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.client.ui.recordingschedule.RecordingScheduleActivity
import com.zentarix.client.ui.recordingschedule.RecordingWeeklyScheduleViewModel
import com.zentarix.client.ui.recordingschedule.ScheduleCut
import com.zentarix.client.ui.recordingschedule.ScheduleState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordingScheduleTest : CameraSettingsTestBase() {

    /**
     * Clears the started-intents queue first, so the next intent read after the click is the one
     * this row starts.
     */
    private fun <T : Activity> openFromHub(row: Int, screen: Class<T>): T {
        shadowOf(app).clearNextStartedActivities()
        val hub = Robolectric.buildActivity(CameraSettingsController::class.java,
            Intent(app, CameraSettingsController::class.java).putExtra("caller", "PlayerController")).setup().get()
        settle()
        hub.findViewById<View>(row).performClick()
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(screen, intent).setup().get().also { settle() }
    }

    private fun openSchedule() = openFromHub(R.id.itemArchiveSchedule, RecordingScheduleActivity::class.java)

    /**
     * Reads the schedule straight from the view model. The cast fails the test if the screen is in
     * any state other than ScheduleAvailable.
     */
    private fun schedule(screen: RecordingScheduleActivity) =
        (ViewModelProvider(screen)[RecordingWeeklyScheduleViewModel::class.java].screenState.value as ScheduleState.ScheduleAvailable).schedule

    @Test
    fun oneDayOfScheduleReadsBack() {
        openSettingsAsPlayerDoes()

        // the cloud recording screen: recording on schedule, then its schedule button
        val recording = openFromHub(R.id.itemArchive, ArchiveRecordingSettingsActivity::class.java)
        recording.findViewById<View>(R.id.use_schedule_radio).performClick()
        recording.findViewById<View>(R.id.apply_btn).performClick()
        settle()
        recording.findViewById<View>(R.id.configure_schedule_btn).performClick()
        val screen = Robolectric.buildActivity(RecordingScheduleActivity::class.java, started(RecordingScheduleActivity::class.java.name))
            .setup().get().also { settle() }
        // the week screen: checking Wednesday opens that day
        screen.findViewById<View>(R.id.cbx_wed).performClick()
        settle()
        // Times are set as the label text the range view shows. 01:00 and 02:30 are read back as
        // minutes from midnight, 60 and 150.
        screen.findViewById<RangeLabelView>(R.id.range).apply { startText = "01:00"; endText = "02:30" }
        screen.findViewById<RadioButton>(R.id.continuous_radio_btn).performClick()
        screen.findViewById<View>(R.id.apply_interval).performClick()
        settle()

        // Refreshed so the reopened schedule reads what apply sent, not what an earlier view model
        // held.
        runBlocking { koin.get<CamerasProvider>().refreshRepository() }
        val wednesday = schedule(openSchedule())[WeekDay.WED].orEmpty()
        assertTrue(wednesday.toString(), wednesday.contains(ScheduleCut(MotionMode.CONTINUOUS, 60, 150)))
    }
}
