/*
 * Shows a list of face-recognition events and switches among loading, empty and list screens
 * according to the view model's state. The empty screen's text depends on whether the after-login
 * data reports cameras with a face tariff. An adapter data observer and a scroll listener keep the
 * list pinned to the top when new items arrive, and toggle the scroll-to-top and new-events
 * buttons. Face notifications are suppressed between onResume and onPause. While the view is
 * resumed, a coroutine refreshes the time shown on each visible event row.
 */
package com.zentarix.client.ui.facerecognition.fragments

import com.zentarix.client.model.data.AfterLoginDataRepository
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotification
import app.ui.binding.FaceEventsListBinding
import app.extensions.resetScrollPosition
import ui.facenotify.FaceEventViewHolder
import ui.facenotify.FaceEventListViewModel
import ui.facenotify.FaceEventListViewModel.ViewState
import app.facerecognition.ui.FaceRecognitionAdapter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import face.notification.FaceNotificationHandler
import org.koin.android.ext.android.inject
import refresh.FolderActionListener

class FaceEventsListFragment : Fragment(), FolderActionListener, FaceRecognitionAdapter.ItemClickListener {

    companion object {
        fun newInstance() = FaceEventsListFragment()
    }

    /**
     * Set only between onCreateView and onDestroyView; the binding getter throws a
     * NullPointerException outside that window.
     */
    private var _binding: FaceEventsListBinding? = null

    private val notificationHandler: FaceNotificationHandler by inject()
    private val afterLoginRepository: AfterLoginDataRepository by inject()
    private val viewModel: FaceEventListViewModel by viewModels()

    /**
     * Created once per fragment, so it outlives each view instance built from it.
     */
    private val adapter: FaceRecognitionAdapter = FaceRecognitionAdapter(this)

    /**
     * Held so onDestroyView can unregister it; otherwise the long-lived adapter would keep a
     * destroyed view's list and layout manager reachable.
     */
    private var dataObserver: RecyclerView.AdapterDataObserver? = null

    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FaceEventsListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must run before the next onViewCreated registers a new observer, or stale observers
        // would pile up.
        dataObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        dataObserver = null
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Pairs with suppressNotifications in onResume, so notifications are blocked only while
        // this screen is in the foreground.
        notificationHandler.resumeNotifications()
    }

    override fun scrollToStartPosition() {
        // In the Loading or Empty state the list is hidden, so scrolling is skipped.
        if (viewModel.getState().value is ViewState.Loaded) {
            scrollFacesToTop()
        }
    }

    override fun onResume() {
        super.onResume()
        notificationHandler.suppressNotifications()
    }

    override fun onItemClick(faceNotification: FaceNotification) {
        // Do not open a second details dialog while one is already shown.
        if (childFragmentManager.findFragmentByTag("tag_faces_detail_fragment") == null) {
            FaceEventDetailsFragment.newInstance(faceNotification)
                .show(childFragmentManager, "tag_faces_detail_fragment")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding.emptyState) {
            image.isGone = true
            title.setText(R.string.Events_empty_title)
            // Missing data counts as false, which selects the reader text.
            val hasCameras = afterLoginRepository.afterLoginDataLiveData
                .value.value?.hasCamerasWithFaceTariff ?: false
            description.setText(
                if (hasCameras) R.string.faceEvents_emptyState_owner_body
                else R.string.faceEvents_emptyState_reader_body
            )
        }

        with(binding.normalState) {
            val layoutManager = facesList.layoutManager as LinearLayoutManager

            val observer = object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    // Only insertions at the top matter: if the first item was fully visible,
                    // scrolling to 0 shows the new rows instead of letting them push the view
                    // down.
                    if (positionStart == 0) {
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            facesList.scrollToPosition(0)
                        }
                    }
                }
            }
            dataObserver = observer
            adapter.registerAdapterDataObserver(observer)
            facesList.setAdapter(adapter)
            facesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Any part of item 0 on screen counts as the top for the scroll-to-top button.
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        scrollToTopButton.hide()
                    } else {
                        scrollToTopButton.show()
                    }

                    // The new-events button, shown in updateScreenState, is hidden only once item
                    // 0 is completely visible.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        newEventsButton.hide()
                    }
                }
            })

            scrollToTopButton.setOnClickListener { scrollFacesToTop() }
            newEventsButton.setOnClickListener { scrollFacesToTop() }
        }

        // flowWithLifecycle collects only while the view is at least STARTED and stops when it
        // drops below that.
        viewModel.getState()
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach(::updateScreenState)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Refresh the visible event items once a second while the view is resumed.
        viewLifecycleOwner.lifecycleScope.launch {
            // Leaving RESUMED cancels the loop at its delay; returning to RESUMED starts it again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (true) {
                    with(binding.normalState.facesList) {
                        // Only attached children are touched, so rows recycled off screen are
                        // refreshed when they are rebound.
                        faceEventViews().forEach { it.updateTime() }
                    }
                    delay(1000L)
                }
            }
        }
    }

    private fun scrollFacesToTop() {
        val facesList = binding.normalState.facesList
        facesList.resetScrollPosition()
    }

    private fun updateScreenState(state: ViewState) {
        with(binding) {
            // The numbers are child indices of the flipper, which must hold the loading, empty and
            // list views in that order.
            flipper.displayedChild = when (state) {
                ViewState.Loading -> 0
                ViewState.Empty -> 1
                is ViewState.Loaded -> 2
            }

            if (state is ViewState.Loaded) {
                adapter.submitList(state.data)

                with(normalState) {
                    // A value of true means the list is not at its top, so new rows may be out of
                    // sight and the button offers a jump to them.
                    if (facesList.canScrollVertically(-1)) {
                        newEventsButton.show()
                    }
                }
            }
        }
    }

    private fun RecyclerView.faceEventViews(): Sequence<FaceEventViewHolder> {
        val recyclerView = this
        // Children whose holder is not a FaceEventViewHolder are skipped.
        return children.mapNotNull {
            recyclerView.getChildViewHolder(it) as? FaceEventViewHolder
        }
    }
}
