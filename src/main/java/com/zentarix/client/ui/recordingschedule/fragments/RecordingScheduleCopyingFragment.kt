/*
 * Lets the user copy one weekday's recording time frames onto other weekdays. The source day comes
 * from the fragment arguments, and the activity-scoped view model's screenState fills both the
 * source-day preview and the day selector. Checking target days enables the copy button, which
 * starts a copy job behind a cancellable loading dialog. On success it toasts the target day names
 * and pops back to the weekly schedule; on failure it offers a retry dialog. The binding lives
 * only between onCreateView and onDestroyView, so the job callback checks for it before touching
 * views.
 */
package com.zentarix.client.ui.recordingschedule.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.ui.binding.FragmentRecordingScheduleCopyingBinding
import com.extcam.cameraviewer.R
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.ui.DialogHelper
import com.zentarix.client.ui.recordingschedule.DaySelectorView
import com.zentarix.client.ui.recordingschedule.RecordingWeeklyScheduleViewModel
import com.zentarix.client.ui.recordingschedule.ScheduleState
import com.zentarix.client.ui.recordingschedule.getWeekDayShortNameRes
import com.zentarix.client.ui.recordingschedule.toTimeFrameItem
import com.zentarix.sdk.network.data.error.NetworkError
import java.util.concurrent.CancellationException

class RecordingScheduleCopyingFragment : Fragment() {
    private var _binding: FragmentRecordingScheduleCopyingBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRecordingScheduleCopyingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here is what the completion callback's null check detects once the
        // view is gone.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shared with the activity so the copy result is visible to the schedule screens
        val viewModelRecording by viewModels<RecordingWeeklyScheduleViewModel>(
            ownerProducer = { requireActivity() }
        )

        // Throws if the argument is absent or is not a WeekDay.
        val weekDay = requireArguments().getSerializable("weekday_key") as WeekDay

        // The !! throws if the binding has no scheduleItems view.
        val weekScheduleHelper = DaySelectorView(binding.scheduleItems!!.root).apply {
            setDaysVisible(true)
            setDayEnabled(weekDay, false)
            // The source day itself cannot be chosen as a copy target
            setTimeFrameClickListener { weekDayOfTimeFrame ->
                if (weekDayOfTimeFrame != weekDay) {
                    // Flips the clicked day's check state; getValue throws if the selection map
                    // has no entry for that day.
                    setDayChecked(weekDayOfTimeFrame, !getDaySelection().getValue(weekDayOfTimeFrame))
                }
            }
            // Keeps the copy button enabled exactly while at least one target day is checked.
            setDayCheckedListener { _, _ ->
                binding.copyBtn.isEnabled = isAnyDaySelected()
            }
        }

        binding.dayLabelCopyFrom.text = getString(weekDay.getWeekDayShortNameRes())

        // Starts disabled; only the day-checked listener turns it back on.
        binding.copyBtn.isEnabled = false
        binding.copyBtn.setOnClickListener {
            // For example, a selection of {MONDAY=true, TUESDAY=false, FRIDAY=true} yields
            // [MONDAY, FRIDAY].
            val selectedDays =
                weekScheduleHelper.getDaySelection().filterValues { it }.keys.toList()
            val job = viewModelRecording.copySchedule(weekDay, selectedDays)
            val dialog = DialogHelper.showCancellableDialog(
                requireContext(),
                0,
                getString(R.string.vEvents_msgLoading)
            ) { job.cancel() }
            dialog.show()
            job.invokeOnCompletion { throwable ->
                dialog.dismiss()
                // The job can finish after the view is destroyed, so results are dropped once the
                // fragment is detached.
                if (!isAdded || _binding == null) return@invokeOnCompletion
                if (throwable != null) {
                    // User cancellation shows nothing; only real failures get the error dialog.
                    if (throwable !is CancellationException) {
                        DialogHelper.showNetworkErrorDialog(
                            requireContext(),
                            throwable as? NetworkError,
                            null,
                            R.string.errNetwUnavailable,
                            object : DialogHelper.DialogListenerAdapter() {
                                override fun onRetry() {
                                    // Retrying re-runs the click handler, which reads the current
                                    // day selection again.
                                    binding.copyBtn.performClick()
                                }
                            },
                            R.string.osd_settings_error_dialog_retry_btn_txt,
                            R.string.cancel
                        )
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        requireActivity().getString(
                            R.string.archive_recording_schedule_copied_to,
                            selectedDays.joinToString {
                                requireContext().getString(it.getWeekDayShortNameRes())
                            }
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                    // Returns to the weekly_recordings destination while keeping it on the back
                    // stack.
                    findNavController().popBackStack(R.id.weekly_recordings, false)
                }
            }
        }

        // Only ScheduleAvailable states are rendered; getValue throws if the schedule has no entry
        // for the source day.
        viewModelRecording.screenState.observe(viewLifecycleOwner) { state ->
            if (state !is ScheduleState.ScheduleAvailable) return@observe

            state.schedule.getValue(weekDay).forEach { timeframe ->
                binding.timeFrameCopyFrom.addSelection(
                    timeframe.toTimeFrameItem(requireContext())
                )
            }

            weekScheduleHelper.setSchedule(state.schedule)
        }
    }

}
