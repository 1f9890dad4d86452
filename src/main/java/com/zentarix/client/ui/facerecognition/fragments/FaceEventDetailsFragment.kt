/*
 * Shows one face recognition event in an expanded bottom sheet, found by its id. newInstance puts
 * only the notification id into the arguments. onViewCreated looks the entry up on the IO
 * dispatcher through a view model shared with the parent fragment. If the entry is missing, the
 * sheet dismisses itself; otherwise it fills the views and shows the watch button when the camera
 * map grants access. The binding exists only between onCreateView and onDestroyView, so all view
 * work runs in coroutines tied to viewLifecycleOwner.
 */
package com.zentarix.client.ui.facerecognition.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.extcam.cameraviewer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zentarix.client.common.fragmentArgument
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotification
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import app.ui.binding.FaceEventDetailedViewBinding
import ui.facenotify.loadImage
import ui.facenotify.openCameraEvent
import ui.facenotify.setDetails
import ui.facenotify.setMark
import ui.facenotify.setTimeText
import ui.facenotify.FaceEventListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

/**
 * A [BottomSheetDialogFragment] that shows the details of a face recognition event.
 */
class FaceEventDetailsFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         * Only the id is stored, so a recreated fragment looks the entry up again instead of
         * holding the object.
         */
        fun newInstance(notification: FaceNotification): FaceEventDetailsFragment {
            return FaceEventDetailsFragment().apply {
                arguments = bundleOf(ENTRY_ID_KEY to notification.id)
            }
        }

        private const val ENTRY_ID_KEY = "ENTRY_ID_KEY"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window throws
     * a NullPointerException.
     */
    private var _binding: FaceEventDetailedViewBinding? = null

    private val binding
        get() = _binding!!

    private val utilities: CameraContextProvider by inject()

    private val camerasViewModel: CamerasProvider by inject()

    /**
     * Uses the parent fragment's ViewModelStore, so this sheet shares the parent's
     * FaceEventListViewModel instance; requireParentFragment throws if the sheet is not hosted by
     * a fragment.
     */
    private val faceViewModel by createViewModelLazy<FaceEventListViewModel>(
        viewModelClass = FaceEventListViewModel::class,
        storeProducer = { requireParentFragment().viewModelStore },
    )

    private val notificationId by fragmentArgument<String>(ENTRY_ID_KEY)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FaceEventDetailedViewBinding.inflate(
            inflater,
            container,
            false,
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // withContext returns the lookup result to the main-thread lifecycleScope coroutine,
            // where the views are then updated.
            val entry = withContext(Dispatchers.IO) {
                faceViewModel.findNotification(notificationId)
            }

            // With no matching entry nothing is rendered; the sheet logs the id and closes.
            if (entry == null) {
                get<Logger>().log(message = "face notification for entryId = $notificationId not found, dismissing dialog")
                dismiss()
                return@launch
            }

            showNotificationDetails(entry)

            // Looked up by camera id; a missing key, or a pair whose second element is null,
            // leaves the watch button hidden.
            val serverAndCamera = camerasViewModel.cameraMapErratic[entry.cameraId]
            val camera = serverAndCamera?.second
            // Watching needs ownership of the server or an admin/archive permission on the camera
            val isPermissionAllowed = if (serverAndCamera != null && camera != null) {
                // Example: isOwner false and permissions [ARCHIVE] shows the button; null
                // permissions become an empty list through orEmpty, so only isOwner can show it.
                serverAndCamera.first.isOwner || camera.cameraPermissions.orEmpty().any {
                    it == CameraPermissionTypes.ADMIN || it == CameraPermissionTypes.ARCHIVE
                }
            } else {
                false
            }
            binding.setIsWatchButtonVisible(isPermissionAllowed)
            // The click handler captures the loaded entry, so it opens the event shown in this
            // sheet.
            binding.setOnWatchButtonClick {
                entry.openCameraEvent(
                    context = it.context,
                    camerasProvider = camerasViewModel,
                    camerasContextHandler = utilities
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Assumes the superclass returns a BottomSheetDialog and opens it fully expanded rather
        // than in its default collapsed state.
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun showNotificationDetails(entry: FaceNotification) {
        binding.apply {
            // PHOTO
            eventFaceImageView.loadImage(
                imageUrl = entry.eventImageUrl,
                placeholder = R.drawable.ic_face_photo_placeholder,
                progress = eventFaceProgress,
            )

            matchedFaceImageView.loadImage(
                imageUrl = entry.personImageUrl,
                placeholder = R.drawable.ic_face_photo_placeholder,
                progress = matchedFaceProgress,
            )

            listLabel.setMark(entry.galleryColor)
            listLabelName.text = entry.galleryName

            nameTextView.setDetails(entry)
            urlTextView.text = entry.personUrl
            description.text = entry.personDescription
            // A null or empty description hides the view instead of leaving a blank gap.
            description.isVisible = entry.personDescription?.isNotEmpty() ?: false

            cameraName.text = entry.cameraName

            viewLifecycleOwner.lifecycleScope.launch {
                // repeatOnLifecycle stops the loop whenever the view leaves RESUMED and restarts
                // it on return, so the time text refreshes every second only while visible and
                // stops before the binding is cleared.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    while (true) {
                        binding.dateLabel.setTimeText(entry)
                        delay(1000)
                    }
                }
            }

            // Switches the flipper to its second child only after every field has been filled.
            viewFlipper.displayedChild = 1
        }
    }
}
