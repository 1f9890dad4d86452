/*
 * Shows the screen for when archive recording is off, with an enable button whose visibility
 * follows the view model's screen state. Tapping the button asks the activity-scoped view model
 * for plan management. The navigation event that follows is handled here by opening a recording
 * proposal built from the event's details, and is then cleared.
 */
package com.zentarix.client.ui.archiverecording.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.analytics.AnalyticsTracker
import app.ui.binding.CloudRecordingDisabledBinding
import com.zentarix.client.ui.TypefaceHelper
import com.zentarix.client.ui.archiverecording.ArchiveRecordingState
import com.zentarix.client.ui.archiverecording.ArchiveRecordingViewModel
import com.zentarix.client.ui.archiverecording.ManagePlanData
import com.zentarix.client.utility.AppUtils
import camera.CameraId
import org.koin.android.ext.android.get

class ArchiveRecordingDisabledFragment : Fragment() {
    // Shared with the hosting activity
    private val viewModel by viewModels<ArchiveRecordingViewModel>(
        ownerProducer = { requireActivity() }
    )

    private fun onEnableClicked(view: View) {
        this.viewModel.requestManagePlan()
    }

    private fun onEventChanged(event: ManagePlanData?) {
        if (event == null) return
        // The parsed id supplies both the server id and the camera id passed to the proposal.
        val cameraId = CameraId.parse(event.cameraId)
        AppUtils.showRecordingProposal(
            requireContext(),
            cameraId.serverId,
            cameraId.cameraId,
            event.sourceEvent,
            event.forceNoPrompt,
            event.appVersion,
            get<AnalyticsTracker>()
        )
        // Cleared only after the proposal is shown, so the same event is not acted on again when
        // the observer next fires.
        this.viewModel.clearNavigationEvent()
    }

    private fun updateEnableButton(binding: CloudRecordingDisabledBinding, state: ArchiveRecordingState) {
        // Other states leave the button's visibility untouched, so it keeps the layout default or
        // the last ServiceNotAvailable value.
        if (state !is ArchiveRecordingState.ServiceNotAvailable) return
        binding.enableButton.isVisible = state.isManageAvailable
    }

    //region Overrides
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = CloudRecordingDisabledBinding.inflate(inflater, container, false)

        binding.title.typeface = TypefaceHelper.getMediumTypeface(requireContext())
        binding.description.typeface = TypefaceHelper.getRegularTypeface(requireContext())
        binding.enableButton.setOnClickListener(this@ArchiveRecordingDisabledFragment::onEnableClicked)

        // Tying both observers to viewLifecycleOwner stops updates once the view is destroyed, so
        // the captured binding is not used afterwards.
        this.viewModel.navigationEvents.observe(viewLifecycleOwner, this@ArchiveRecordingDisabledFragment::onEventChanged)
        this.viewModel.screenState.observe(viewLifecycleOwner) { state ->
            this@ArchiveRecordingDisabledFragment.updateEnableButton(binding, state)
        }

        return binding.root
    }
    //endregion
}
