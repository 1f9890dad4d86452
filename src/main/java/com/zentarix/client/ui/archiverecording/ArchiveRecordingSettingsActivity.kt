/*
 * Hosts the archive recording navigation graph and switches among its loading,
 * no-archive-recording, settings and disabled screens to follow ArchiveRecordingViewModel. The
 * layout and toolbar are set up first. Then a view model is built for the current camera, and its
 * screenState is observed with repeats dropped. Each new state is paired with the current
 * destination to pick a navigation action, which carries the camera id under camera_id_key.
 */
package com.zentarix.client.ui.archiverecording

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.navigation.NavController
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.BaseToolbarActivity
import com.zentarix.client.utility.AppUtils
import app.interop.getNavController

class ArchiveRecordingSettingsActivity : BaseToolbarActivity() {
    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        setupView()
        // Runs after setupView because the nav host it looks up lives in the layout that setupView
        // inflates.
        observeViewModel()
    }

    private fun setupView() {
        setContentView(R.layout.activity_recording_settings)
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        initToolbar()
        setTitle(R.string.archive_recording_screen_title)
    }

    private fun observeViewModel() {
        val navController = getNavController(R.id.nav_host)

        // ViewModelProvider calls create only when no view model is stored for this activity yet,
        // so the camera id is read once per view model; the cast is unchecked because create is
        // generic.
        val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ArchiveRecordingViewModel(getCameraContext("ArchiveRecordingSettingsActivity").getCameraId()) as T
            }
        }).get(ArchiveRecordingViewModel::class.java)

        // Equal consecutive states are dropped; DisplaySettings is a data class compared by value,
        // so re-emitting the same settings does not reach handleState.
        viewModel.screenState.distinctUntilChanged().observe(this) {
            handleState(navController, it)
        }
    }

    private fun handleState(
        navController: NavController,
        state: ArchiveRecordingState
    ) {
        // When there is no current destination, the state is ignored and nothing navigates.
        val destinationId = navController.currentDestination?.id ?: return

        val action = when (state) {
            // Destination specific actions.
            is ArchiveRecordingState.Disabled -> when (destinationId) {
                // Disabled arriving on the loading screen navigates nowhere, so loading stays
                // shown.
                R.id.loading_state -> null

                R.id.no_archive_recording ->
                    R.id.action_no_archive_recording_to_disabled_state

                R.id.archive_recording_settings ->
                    R.id.action_archive_recording_settings_to_disabled_state

                else ->
                    error("unknown destination $destinationId")
            }

            is ArchiveRecordingState.ServiceNotAvailable -> when (destinationId) {
                R.id.loading_state ->
                    R.id.action_loading_state_to_no_archive_recording

                R.id.no_archive_recording -> null // Do not navigate to the same screen again.

                R.id.archive_recording_settings ->
                    R.id.action_archive_recording_settings_to_no_archive_recording

                else ->
                    error("unknown destination $destinationId")
            }

            // All other states.
            else -> when (destinationId) {
                // For example, Ready while on loading_state selects the action to
                // archive_recording_settings; any destination not listed in a branch throws
                // IllegalStateException.
                R.id.loading_state ->
                    R.id.action_loading_state_to_archive_recording_settings

                R.id.no_archive_recording ->
                    R.id.action_no_archive_recording_to_archive_recording_settings

                R.id.archive_recording_settings -> null // Do not navigate to the same screen again.

                else ->
                    error("unknown destination $destinationId")
            }
        }

        // Null means stay on the current screen; otherwise the camera id is read again from the
        // camera context and passed as the destination argument.
        if (action != null) {
            navController.navigate(
                action,
                bundleOf("camera_id_key" to getCameraContext("ArchiveRecordingSettingsActivity").getCameraId())
            )
        }
    }

    companion object {
        /**
         * Lets Java callers invoke start statically without going through Companion.
         */
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ArchiveRecordingSettingsActivity::class.java))
        }
    }
}
