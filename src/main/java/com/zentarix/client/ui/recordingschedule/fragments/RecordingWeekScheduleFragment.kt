/*
 * Shows a camera's weekly recording schedule and lets the user reset chosen days to the default
 * schedule. Its two modes, weekly display and reset selection, change how day taps, the reset menu
 * item and the back button behave. State comes from a view model scoped to the activity, whose
 * screen state, loading flag, errors and events the observers turn into the day rows, a
 * cancellable progress dialog, an error dialog with retry and a snackbar with undo. The reset runs
 * only after the user enters reset mode, selects at least one day and taps reset again.
 */
package com.zentarix.client.ui.recordingschedule.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.ui.binding.RecordingScheduleWeekBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.common.model.MotionMode
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.ui.DialogHelper
import com.zentarix.client.ui.recordingschedule.DaySelectorView
import com.zentarix.client.ui.recordingschedule.RecordingScheduleActivity
import com.zentarix.client.ui.recordingschedule.RecordingWeeklyScheduleViewModel
import com.zentarix.client.ui.recordingschedule.ScheduleResetState
import com.zentarix.client.ui.recordingschedule.ScheduleState
import com.zentarix.client.ui.recordingschedule.getWeekDayShortNameRes
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RecordingWeekScheduleFragment : Fragment() {

    /**
     * Scoped to the host activity, so any other fragment of that activity that asks for this view
     * model type gets the same instance and its state.
     */
    private val viewModel by viewModels<RecordingWeeklyScheduleViewModel>(
        ownerProducer = { requireActivity() }
    )

    private var progressDialog: MaterialDialog? = null
    private var errorDialog: MaterialDialog? = null

    private enum class Mode {
        DISPLAY_WEEKLY,
        RESET_SCHEDULE
    }

    private var _binding: RecordingScheduleWeekBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, where _binding is set and cleared.
     */
    private val binding get() = _binding!!
    private var mode = Mode.DISPLAY_WEEKLY
    private lateinit var weekScheduleHelper: DaySelectorView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = RecordingScheduleWeekBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupScheduleItems()
        setUpViewModel()
        setMode(Mode.DISPLAY_WEEKLY)

        // Tied to the view lifecycle, so the callback is removed with the view. In weekly mode it
        // disables itself and re-sends back so the activity handles it; in reset mode back only
        // returns to weekly mode.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (mode == Mode.DISPLAY_WEEKLY) {
                isEnabled = false
                requireActivity().onBackPressed()
            } else {
                setMode(Mode.DISPLAY_WEEKLY)
            }
        }
    }

    private fun setupScheduleItems() {
        weekScheduleHelper = DaySelectorView(binding.scheduleItems.root)
        // The first lambda argument is the tapped day. In weekly mode it opens that day's settings
        // and passes on the camera id this fragment received in its arguments.
        weekScheduleHelper.setDayCheckedListener { it, _ ->
            if (mode == Mode.DISPLAY_WEEKLY) {
                findNavController().navigate(
                    R.id.action_weekly_recordings_to_recordingScheduleSettingsFragment,
                    bundleOf(
                        "weekday_key" to it,
                        "camera_id_key" to requireArguments().getString("camera_id_key")
                    )
                )
            } else {
                // getValue throws if the selection map has no entry for this day.
                val isChecked = weekScheduleHelper.getDaySelection().getValue(it)
                weekScheduleHelper.setDayChecked(it, !isChecked)
            }
        }
        // Tapping a time frame in weekly mode switches to reset mode; in reset mode the tap is
        // ignored.
        weekScheduleHelper.setTimeFrameClickListener { _ ->
            if (mode == Mode.DISPLAY_WEEKLY) {
                setMode(Mode.RESET_SCHEDULE)
            }
        }
    }

    /**
     * Keeps only the days mapped to true, in the selection map's iteration order.
     */
    private fun selectedWeekDays(): List<WeekDay> {
        return weekScheduleHelper.getDaySelection()
            .filter { it.value }
            .keys
            .toList()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(if (mode == Mode.DISPLAY_WEEKLY) R.menu.recording_schedule_weekly else R.menu.recording_schedule_weekly_reset_state, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The same item has two roles: the first tap enters reset mode, a later tap with days
        // selected starts the reset. With no day selected it does nothing, but the item is still
        // reported as handled.
        if (item.itemId == R.id.reset_schedule) {
            if (mode == Mode.DISPLAY_WEEKLY) {
                setMode(Mode.RESET_SCHEDULE)
            } else if (weekScheduleHelper.isAnyDaySelected()) {
                viewModel.resetSchedule(selectedWeekDays())
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setMode(mode: Mode) {
        // Each mode change starts with no day selected, so a selection never carries over between
        // modes.
        weekScheduleHelper.clearDaySelection()
        weekScheduleHelper.setDaysVisible(mode != Mode.DISPLAY_WEEKLY)

        val activity = requireActivity() as RecordingScheduleActivity
        activity.setStatusBarColorRes(if (mode == Mode.RESET_SCHEDULE) R.color.events_filtered_toolbar_dark else R.color.primaryDark)
        activity.setActionBarColorRes(if (mode != Mode.RESET_SCHEDULE) R.color.primary else R.color.events_filtered_toolbar_dark)
        // Rebuilds the options menu so onCreateOptionsMenu can inflate the menu for the new mode.
        activity.invalidateOptionsMenu()

        binding.recordEvents.visibility = if (mode == Mode.DISPLAY_WEEKLY) View.VISIBLE else View.GONE
        binding.recordContinuous.visibility = if (mode == Mode.DISPLAY_WEEKLY) View.VISIBLE else View.GONE
        binding.recordDisabled.visibility = if (mode == Mode.DISPLAY_WEEKLY) View.VISIBLE else View.GONE

        this.mode = mode
    }

    private fun setUpViewModel() {
        // Only ScheduleAvailable states update the view. Each legend row is shown only if its
        // motion mode is among the available modes.
        viewModel.screenState.observe(viewLifecycleOwner) { state ->
            if (state !is ScheduleState.ScheduleAvailable) return@observe

            val modes = state.availableModes

            binding.recordEvents.visibility = if (modes.contains(MotionMode.DETECTION)) View.VISIBLE else View.GONE
            binding.recordDisabled.visibility = if (modes.contains(MotionMode.OFF)) View.VISIBLE else View.GONE
            binding.recordContinuous.visibility = if (modes.contains(MotionMode.CONTINUOUS)) View.VISIBLE else View.GONE

            weekScheduleHelper.setSchedule(state.schedule)
        }

        // Any open progress dialog is closed first, so only one is shown at a time; a false or
        // null value leaves none open.
        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            progressDialog?.cancel()
            if (isLoading != true) {
                return@observe
            }

            val cancelDialog = DialogHelper.showCancellableDialog(
                requireContext(),
                R.string.archive_recording_resetting_schedule,
                getString(R.string.vProgress_txtWaitNote)
            ) {
                // Cancelling the dialog cancels the running schedule job in the view model.
                viewModel.cancelScheduleJob()
            }
            progressDialog = cancelDialog
            cancelDialog.show()
        }

        // Any earlier error dialog is closed first; a null exception just clears it.
        viewModel.errors.observe(viewLifecycleOwner) { exception ->
            errorDialog?.cancel()

            exception ?: return@observe

            errorDialog = DialogHelper.showNetworkErrorDialog(
                requireContext(),
                null,
                R.string.archive_recording_something_went_wrong,
                R.string.archive_recording_something_went_wrong_msg,
                object : DialogHelper.DialogListener {
                    // Retry clears the current event and runs the reset again with whatever days
                    // are selected at that moment.
                    override fun onRetry() {
                        viewModel.clearEvent()
                        viewModel.resetSchedule(selectedWeekDays())
                    }

                    override fun onSkip() {
                        viewModel.clearEvent()
                    }
                },
                R.string.osd_settings_error_dialog_retry_btn_txt,
                R.string.cancel
            )
        }

        viewModel.events.observe(viewLifecycleOwner) { event ->
            if (event is ScheduleResetState.ScheduleResetSucceed) {
                // The short names of the reset days are joined with the default ", " separator, so
                // two days give two short names separated by a comma and a space.
                val selected = event
                    .days
                    .joinToString {
                        requireContext().getString(it.getWeekDayShortNameRes())
                    }

                Snackbar.make(
                    requireView(),
                    requireActivity().getString(R.string.archive_recording_schedule_set_to_default, selected),
                    Snackbar.LENGTH_SHORT
                )
                    .setActionTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                    .setAction(R.string.archive_recording_undo) {
                        // Undo asks the view model to restore the schedule as it was before the
                        // reset.
                        viewModel.undoResetSchedule()
                    }
                    .show()

                // After a successful reset the screen returns to weekly mode, which also clears
                // the day selection.
                setMode(Mode.DISPLAY_WEEKLY)
                // Runs on the fragment's lifecycle scope, so it is cancelled if the fragment is
                // destroyed before the delay ends.
                lifecycleScope.launch {
                    delay(Snackbar.LENGTH_SHORT.toLong())
                    viewModel.dismissEvent()
                }
            }
        }
    }
}
