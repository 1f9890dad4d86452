/*
 * Hosts the recording schedule screens in a navigation host and moves between them from the weekly
 * schedule view model's state. A `Loading` state pops back to the loading destination. A
 * `ScheduleAvailable` state arriving while that destination is shown navigates to the weekly
 * recordings, passing the camera id. A destination listener sets the title and the toolbar colours
 * for each screen. `onCreate` must call `setupViews` before `setupNavigation`, because the nav
 * host lives in the content layout.
 */
package com.zentarix.client.ui.recordingschedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.bundle.bundleOf
import app.interop.getNavController
import com.extcam.cameraviewer.R
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.model.CameraContext
import com.zentarix.client.ui.BaseToolbarActivity
import com.zentarix.client.utility.AppUtils

class RecordingScheduleActivity: BaseToolbarActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, RecordingScheduleActivity::class.java))
        }
    }

    /**
     * Looked up again on each access instead of being cached.
     */
    private val cameraContext: CameraContext
        get() = getDefaultCameraContext()

    private fun setupNavigation() {
        // A custom factory is needed because the view model takes a camera id; the provider reuses
        // an existing instance for this activity, so the factory runs only when none exists yet.
        val viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return RecordingWeeklyScheduleViewModel(cameraContext.getCameraId()) as T
                }
            }
        ).get(RecordingWeeklyScheduleViewModel::class.java)

        val navController = getNavController(R.id.nav_host)
        viewModel.screenState.observe(
            this,
            { state: ScheduleState ->
                when (state) {
                    is ScheduleState.Loading -> {
                        // With `inclusive` false, the loading destination stays on the stack as
                        // the current screen; returning skips the navigate call below.
                        navController.popBackStack(R.id.loading_state, false)
                        return@observe
                    }
                    is ScheduleState.ScheduleAvailable -> {
                        // Navigates only from the loading screen, so later schedule updates do not
                        // push the weekly screen again while the user is elsewhere.
                        if (navController.currentDestination?.id == R.id.loading_state) {
                            R.id.action_loading_state_to_weekly_recordings
                        } else null
                    }
                    else -> null
                }?.let { action ->
                    navController.navigate(
                        action,
                        bundleOf(
                            "camera_id_key" to getDefaultCameraContext().getCameraId(),
                        )
                    )
                }
            }
        )
        // Runs on every destination change to keep the title and toolbar colours matched to the
        // current screen.
        navController.addOnDestinationChangedListener { _, it, args ->
            val title = when (it.id) {
                R.id.recordingScheduleCopyingFragment -> R.string.archive_recording_copy_to_other_days
                R.id.recordingScheduleSettingsFragment -> {
                    // The settings destination must be opened with a `weekday_key` argument
                    // holding a `WeekDay`; without it, `!!` or the cast throws.
                    val weekDay = args!!.getSerializable("weekday_key") as WeekDay
                    weekDay.getWeekDayNameRes()
                }
                else -> R.string.archive_recording_schedule_screen_title
            }

            setTitle(title)
            // The copying screen uses the same dark filtered colour for both the status bar and
            // the action bar; every other screen uses `primaryDark` and `primary`.
            val copying = it.id == R.id.recordingScheduleCopyingFragment
            setStatusBarColorRes(if (copying) R.color.events_filtered_toolbar_dark else R.color.primaryDark)
            setActionBarColorRes(if (!copying) R.color.primary else R.color.events_filtered_toolbar_dark)
        }
    }

    private fun setupViews() {
        // The layout must be set before `initToolbar` and before the nav controller is looked up.
        setContentView(R.layout.activity_recording_schedule)
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        initToolbar()
        setTitle(R.string.archive_recording_schedule_screen_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        setupNavigation()
    }
}
