package com.zentarix.client.camerasettings

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import com.extcam.cameraviewer.R
import com.zentarix.client.StandInAppTest
import com.zentarix.client.common.model.MotionMode
import com.zentarix.client.common.model.RecordingMode
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.simpleui.views.RangeLabelView
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.SplashActivity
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
import settings.ArchiveRecordingModeRepository

@RunWith(RobolectricTestRunner::class)
class RecordingScheduleTest : CameraSettingsTestBase() {

    private fun openSchedule(): RecordingScheduleActivity {
        shadowOf(app).clearNextStartedActivities()
        val hub = Robolectric.buildActivity(CameraSettingsController::class.java,
            Intent(app, CameraSettingsController::class.java).putExtra("caller", "PlayerController")).setup().get()
        settle()
        hub.findViewById<View>(R.id.itemArchiveSchedule).performClick()
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(RecordingScheduleActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun schedule(screen: RecordingScheduleActivity) =
        (ViewModelProvider(screen)[RecordingWeeklyScheduleViewModel::class.java].screenState.value as ScheduleState.ScheduleAvailable).schedule

    @Test
    fun oneDayOfScheduleReadsBack() {
        openSettingsAsPlayerDoes()

        // the cloud recording screen's choice that shows the schedule item
        runBlocking { koin.get<ArchiveRecordingModeRepository>().setCameraArchiveRecordingMode("srv1:1", RecordingMode.ON_SCHEDULE) }
        runBlocking { koin.get<CamerasProvider>().refreshRepository() }
        settle()
        val screen = openSchedule()
        // the week screen: checking Wednesday opens that day
        screen.findViewById<View>(R.id.cbx_wed).performClick()
        settle()
        screen.findViewById<RangeLabelView>(R.id.range).apply { startText = "01:00"; endText = "02:30" }
        screen.findViewById<RadioButton>(R.id.continuous_radio_btn).performClick()
        screen.findViewById<View>(R.id.apply_interval).performClick()
        settle()

        runBlocking { koin.get<CamerasProvider>().refreshRepository() }
        val wednesday = schedule(openSchedule())[WeekDay.WED].orEmpty()
        assertTrue(wednesday.toString(), wednesday.contains(ScheduleCut(MotionMode.CONTINUOUS, 60, 150)))
    }
}
