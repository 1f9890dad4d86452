/*
 * Shows the recording mode choices as radio buttons driven by the activity-shared view model, and
 * saves the checked mode on request. setupViews wires the listeners and observers. Each
 * DisplaySettings state hides every group child, then shows, enables and tags the buttons for the
 * available modes, and checks the saved mode's button. Check changes compare the tagged entry with
 * the saved state to enable apply and the back callback. When enabled, the back callback offers to
 * save, discard or stay. saveMode runs behind a cancellable loading dialog and answers a
 * NetworkError with a retry/skip dialog.
 */
package com.zentarix.client.ui.archiverecording.fragments

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.core.text.inSpans
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import camera.CameraId
import com.extcam.cameraviewer.R
import app.archive.ArchiveRecordingEntity
import com.zentarix.client.common.model.RecordingMode
import com.zentarix.client.ui.DialogHelper
import com.zentarix.client.ui.archiverecording.ArchiveRecordingState
import com.zentarix.client.ui.archiverecording.ArchiveRecordingViewModel
import com.zentarix.client.utility.AppUtils
import com.zentarix.sdk.network.data.error.NetworkError
import app.ui.binding.FragmentRecordingSettingsBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * Screen with cloud storage settings.
 */
class ArchiveRecordingSettingsFragment : Fragment() {

    /**
     * The view binding lives only from onCreateView to onDestroyView; outside that span the getter
     * below throws.
     */
    private var _binding: FragmentRecordingSettingsBinding? = null
    private val binding: FragmentRecordingSettingsBinding get() = _binding!!

    /**
     * Scoped to the activity, so the screen state is shared with other fragments there and
     * outlives this view.
     */
    private val viewModel by activityViewModels<ArchiveRecordingViewModel>()

    /**
     * Set in onViewCreated and cleared in onDestroyView; enabled only while the checked mode
     * differs from the saved one, toggled by the checked-change listener.
     */
    private var backCallback: OnBackPressedCallback? = null

    private fun saveMode(onSaved: () -> Unit = {}) {
        // Reads the mode from the checked button's tag, so the state observer must already have
        // tagged the buttons.
        val targetId = entryForButton(binding.checkGroup, binding.checkGroup.checkedRadioButtonId).mode
        // The assignment below runs before control returns to the UI loop, so the dialog's cancel
        // action sees a non-null job.
        var job: Job? = null
        val dialog = DialogHelper.showCancellableDialog(requireContext(), 0, getString(R.string.vEvents_msgLoading)) {
            job!!.cancel()
        }
        dialog.show()

        // Launched in the activity's scope, so the save is not cancelled when this fragment's view
        // is destroyed.
        job = requireActivity().lifecycleScope.launch {
            try {
                viewModel.setRecordingMode(targetId)
            } catch (e: NetworkError) {
                DialogHelper.showErrorMessageRes(
                    requireContext(),
                    R.string.archive_recording_something_went_wrong,
                    R.string.archive_recording_something_went_wrong_message,
                    RetryOrSkipHandler(this@ArchiveRecordingSettingsFragment),
                    0,
                    R.string.cancel
                )
            }
        }.also {
            // Completion fires on success, handled error and cancellation alike, so the dialog is
            // always dismissed and onSaved runs in each case.
            it.invokeOnCompletion {
                dialog.dismiss()
                onSaved()
            }
        }
    }

    /**
     * Exhaustive mapping from each mode to its radio button, shared by the state observer and the
     * back handling.
     */
    private fun radioFor(mode: RecordingMode) = when (mode) {
        RecordingMode.OFF -> binding.noRecordingRadio
        RecordingMode.DETECTION -> binding.recordEventsRadio
        RecordingMode.CONTINUOUS -> binding.continuousRadio
        RecordingMode.SYNC_LOCAL -> binding.syncLocalRadio
        RecordingMode.ON_SCHEDULE -> binding.useScheduleRadio
    }

    private fun setupViews() = with(binding) {

        configureScheduleBtn.setOnClickListener {
            viewModel.openRecordingSchedule(requireActivity())
        }

        noRecordingRadio.text = getFormattedText(R.string.archive_recording_no_recording)
        recordEventsRadio.text = getFormattedText(R.string.archive_recording_record_events)
        continuousRadio.text = getFormattedText(R.string.archive_recording_continuous)
        syncLocalRadio.text = getFormattedText(R.string.archive_recording_local_sync)
        useScheduleRadio.text = getFormattedText(R.string.archive_recording_use_schedule)

        managePlanBtn.setOnClickListener {
            viewModel.requestManagePlan()
        }

        // Ignores changes until a DisplaySettings state exists. Example: saved CONTINUOUS, changes
        // allowed, user checks an available DETECTION entry, so apply is enabled; checking
        // CONTINUOUS again disables it.
        checkGroup.setOnCheckedChangeListener { _, viewId ->
            val currentState = viewModel.screenState.value as? ArchiveRecordingState.DisplaySettings ?: return@setOnCheckedChangeListener
            val currentEntity = currentState.currentState
            val checkedEntity = entryForButton(checkGroup, viewId)
            applyBtn.isEnabled =
                currentState.isModeChangeAvailable &&
                        checkedEntity.isAvailableForSetOperation &&
                        checkedEntity.mode != currentEntity.mode
            // The back callback mirrors apply, so back is intercepted only while an unsaved
            // selection exists.
            backCallback?.isEnabled = applyBtn.isEnabled
        }

        applyBtn.setOnClickListener { saveMode() }

        viewModel.screenState.observe(viewLifecycleOwner) { uiState ->
            if (uiState !is ArchiveRecordingState.DisplaySettings) {
                return@observe
            }

            // A positive period uses the plural form, e.g. 30 gives the 30-days string; zero or
            // less shows the no-cloud text.
            archiveDaysLabel.text = if (uiState.storePeriodDays > 0) {
                resources.getQuantityString(R.plurals.PassPeriod_days, uiState.storePeriodDays, uiState.storePeriodDays)
            } else {
                resources.getString(R.string.archive_recording_no_cloud_period)
            }

            managePlanBtn.visibility = if (uiState.isManageAvailable) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // всех скрываем
            for (i in (0 until checkGroup.childCount)) {
                // Hiding everything first keeps modes dropped from a newer state from staying
                // visible.
                checkGroup.getChildAt(i).visibility = View.GONE
            }

            // показываем доступные режимы
            for (entry in uiState.availableModes) {
                radioFor(entry.mode).apply {
                    isEnabled = uiState.isModeChangeAvailable && entry.isAvailableForSetOperation
                    alpha = if (isEnabled) 1f else 0.5f
                    visibility = View.VISIBLE
                    // entryForButton reads this entry back; a button never tagged here makes that
                    // cast fail.
                    tag = entry
                }
            }
            val currentState = uiState.currentState
            // If this changes the check, the checked-change listener fires and, since the mode
            // equals the saved one, disables apply and the back callback.
            radioFor(currentState.mode).isChecked = true

            configureScheduleBtn.apply {
                // Follows the saved mode, not the checked one, so scheduling is configurable only
                // after ON_SCHEDULE has been applied.
                isEnabled = uiState.isModeChangeAvailable && currentState.mode == RecordingMode.ON_SCHEDULE
                alpha = if (isEnabled) 1f else 0.5f
            }
        }

        viewModel.navigationEvents.observe(viewLifecycleOwner) { navEvent ->
            navEvent ?: return@observe

            val cameraId = CameraId.parse(navEvent.cameraId)
            AppUtils.showRecordingProposal(
                requireContext(),
                cameraId.serverId,
                cameraId.cameraIndex,
                navEvent.sourceEvent,
                navEvent.forceNoPrompt,
                navEvent.appVersion,
                get<AnalyticsTracker>()
            )

            // Clearing the event keeps a later re-observation from showing the proposal again.
            viewModel.clearNavigationEvent()
        }
    }

    private fun getFormattedText(@StringRes idRes: Int): SpannedString {
        val resultString = SpannableStringBuilder()

        val text = requireContext().getText(idRes)
        // The resource must contain a newline or destructuring throws; any text after a second
        // newline is dropped.
        val (title, subtitle) = text.split('\n')
        resultString.append(title + "\n")
        // With "Title\nDetails", the title keeps the default style and the details render at 75%
        // size in the secondary text color.
        resultString.inSpans(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorSecondaryText)),
            RelativeSizeSpan(0.75f)
        ) {
            append(subtitle)
        }

        return SpannedString(resultString)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentRecordingSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        backCallback = null
    }

    /**
     * Найти выбранную кнопку
     */
    private fun findSelectedButton(): AppCompatRadioButton? {
        // Returns the saved mode's button, not the checked one, or null when the state is not
        // DisplaySettings.
        val currentState = viewModel.screenState.value as? ArchiveRecordingState.DisplaySettings ?: return null
        return radioFor(currentState.currentState.mode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()

        // навигация назад
        val activity = requireActivity()
        // Registered disabled and bound to the view lifecycle, so the dispatcher drops it when the
        // view is destroyed.
        backCallback = activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, false) {
            val button = findSelectedButton()
            // Throws IllegalStateException if back is pressed while the state is not
            // DisplaySettings.
            checkNotNull(button)
            if (
                viewModel.screenState.value != null &&
                button.id != binding.checkGroup.checkedRadioButtonId
            ) {
                // The three actions are save then leave, leave without saving, and stay with the
                // saved mode re-checked.
                DialogHelper.showSettingsChangedDialog(
                    requireContext(),
                    {
                        saveMode {
                            // Disabling first makes the re-dispatched back press skip this
                            // callback instead of looping.
                            isEnabled = false
                            activity.onBackPressed()
                        }
                    },
                    {
                        isEnabled = false
                        activity.onBackPressed()
                    },
                    { button.isChecked = true },
                ).show()
            } else {
                isEnabled = false
                activity.onBackPressed()
            }
        }
    }

    /**
     * Reads the entity stored by the state observer; a view without that tag fails the cast.
     */
    private fun entryForButton(group: RadioGroup, @IdRes viewId: Int): ArchiveRecordingEntity =
        group.findViewById<View>(viewId).tag as ArchiveRecordingEntity

    /**
     * Callback для повтора или пропуска попытки установки режима
     */
    private class RetryOrSkipHandler(private val fragment: ArchiveRecordingSettingsFragment) : DialogHelper.DialogListenerAdapter() {

        override fun onRetry() {
            // Reruns the whole save with a no-op onSaved, so a retry started from back handling
            // does not navigate away.
            fragment.saveMode()
        }

        override fun onSkip() {
            // Restores the saved mode's button; the non-null assertion throws if the state is no
            // longer DisplaySettings.
            fragment.findSelectedButton()!!.isChecked = true
        }
    }
}
