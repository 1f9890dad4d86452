/*
 * Shows a paged list of exported archive records backed by a view model shared with the host
 * activity, with swipe-to-refresh, a new-records banner and per-item download, removal and
 * re-export actions. onViewCreated first wires the views and adapter in uiConfigure and then
 * attaches observers in observeViewModel. Any change to the records' value, error or progress
 * LiveData funnels into updateUi, which derives the empty, error, fullscreen-progress and in-list
 * states from all three together. Scrolling reports visible ranges to the view model when the list
 * comes to rest, and asks for the next page near the end through a debounced flow.
 */
package com.zentarix.client.ui.exportedarchive

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.extcam.cameraviewer.R
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.DialogHelper
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.setVisible
import com.zentarix.sdk.network.data.error.NetworkError
import app.ui.binding.ExportedRecordsListBinding
import exportlist.ExportedRecordsAdapter
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.inject
import java.util.concurrent.CancellationException

class ExportedArchiveListFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; requireBinding throws a
     * NullPointerException if used outside that window.
     */
    private var binding: ExportedRecordsListBinding? = null
    private val requireBinding get() = binding!!

    private val viewModel: ExportedArchiveListViewModel by activityViewModels()

    private val logger: Logger by inject()

    /**
     * Queueing is deferred to the activity's runWhenPermitted, so the host activity must be a
     * BaseActivity or the cast throws.
     */
    private fun requestDownloadWithUi(recordId: String) {
        (requireActivity() as BaseActivity).runWhenPermitted(112) {
            putRecordInDownloadQueue(recordId)
        }
    }

    /**
     * Removal runs in a coroutine whose progress dialog can cancel it. A CancellationException is
     * caught and ignored, so a user cancel shows no error dialog. Any other exception closes the
     * dialog and offers a retry.
     */
    private fun requestItemRemovalWithUi(recordId: String) {
        lifecycleScope.launch {
            val cancellableDialog = DialogHelper.showCancellableDialog(
                requireContext(),
                0,
                getString(R.string.exported_archive_removing),
                {
                    this@launch.cancel()
                },
            )

            cancellableDialog.show()

            try {
                viewModel.deleteRecord(recordId)
                cancellableDialog.cancel()
            } catch (e: CancellationException) {
            } catch (e: Exception) {
                e.printStackTrace()
                logger.logException(e)
                cancellableDialog.cancel()
                DialogHelper.showErrorMessageRes(
                    requireContext(),
                    0,
                    R.string.errNetwUnavailable,
                    object : DialogHelper.DialogListener {
                        override fun onRetry() {
                            // Retry starts a fresh coroutine and a fresh progress dialog for the
                            // same record.
                            requestItemRemovalWithUi(recordId)
                        }

                        override fun onSkip() {}
                    },
                    0,
                    0,
                )
            }
        }
    }

    /**
     * Recomputes every state from scratch on each call. Example: three items, in progress, no
     * error leaves the empty state, error state and fullscreen progress hidden, with the in-list
     * loader shown. No items, not in progress, with an error shows the full-screen error state,
     * and the adapter's showError stays false.
     */
    private fun updateUi() {
        val adapter = requireBinding.recyclerView.adapter as ExportedRecordsAdapter

        // Captured before the new list is posted to the adapter, so it tells whether the adapter
        // was empty before this update.
        val isAdapterEmpty = adapter.records.isEmpty()

        val currentListItems = viewModel.records.value.value
        val error: NetworkError? = viewModel.records.error.value
        val isInProgress: Boolean? = viewModel.records.inProgress.value

        // Empty state must be visible when we have no loading in progress, no error and
        // an empty list of items
        requireBinding.emptyState.root.setVisible(
            (currentListItems?.isEmpty() == true) && (isInProgress != true) && (error == null),
        )

        // Submit the list changes to the adapter (on main thread)
        requireBinding.recyclerView.post {
            // Runs later on the main looper, after the visibility flags below have already been
            // set.
            adapter.records = currentListItems.orEmpty()
        }

        // Error state must be visible when we have no loading in progress, but we have
        // an error and no items; with items the error is shown inside the list
        if ((isInProgress != true) && (error != null)) {
            requireBinding.errorState.root.setVisible(currentListItems.isNullOrEmpty())
            (requireBinding.recyclerView.adapter as ExportedRecordsAdapter).showError =
                !currentListItems.isNullOrEmpty()
        } else {
            requireBinding.errorState.root.setVisible(false)
            with(requireBinding.recyclerView.adapter as ExportedRecordsAdapter) {
                showError = false
            }
        }

        // Fullscreen progress state must be visible when loading is in progress and
        // currently have no items in the list
        requireBinding.fullscreenProgress.setVisible(
            currentListItems.isNullOrEmpty() && isInProgress == true,
        )
        // Scrollable list progress must be visible when items list isn't empty
        // and loading is in progress
        (requireBinding.recyclerView.adapter as ExportedRecordsAdapter).showLoading =
            !currentListItems.isNullOrEmpty() && isInProgress == true

        // If we get nontrivial list we should check the scroll position
        // (run it at the end of looper because it depends on layout state of views
        // and seems layout still not finished at this moment for a newly added items)
        if (isAdapterEmpty && !currentListItems.isNullOrEmpty()) {
            // Reports the visible range explicitly for the first non-empty list, because no scroll
            // event would report it. Example: empty adapter receiving 10 items reports something
            // like 0..5 once layout has run.
            requireBinding.recyclerView.post {
                val linearLayoutManager =
                    requireBinding.recyclerView.layoutManager as LinearLayoutManager
                viewModel.onScrollSettled(
                    itemsRange = IntRange(
                        start = linearLayoutManager.findFirstVisibleItemPosition(),
                        endInclusive = linearLayoutManager.findLastVisibleItemPosition(),
                    ),
                )
            }
        }
        // A size of -1 in the log means the records value is null.
        logger.log(
            "updateUi, currentListItems size = ${currentListItems?.size ?: -1} " +
                "inProgress = $isInProgress\nerror = $error",
        )
    }

    /**
     * Each of the three observers calls updateUi because it reads all three values together, so a
     * change to any one of them re-derives every state.
     */
    private fun observeViewModel() {
        viewModel.records.value.observe(viewLifecycleOwner) {
            updateUi()
        }
        viewModel.records.error.observe(viewLifecycleOwner) {
            updateUi()
        }
        viewModel.records.inProgress.observe(viewLifecycleOwner) {
            updateUi()
        }

        val notificationTitle = requireBinding.notificationBar.text
        // freshCount is both the plural quantity and the format argument; the banner is hidden
        // when the count is 0 or less.
        viewModel.freshRecordsCount.observe(viewLifecycleOwner) { freshCount ->
            notificationTitle.text = requireContext().resources.getQuantityString(
                R.plurals.exported_archive_new_records,
                freshCount,
                freshCount,
            )
            requireBinding.notificationBar.root.setVisible(freshCount > 0)
        }

        viewModel.loading.inProgress.observe(viewLifecycleOwner) { isRefreshing ->
            if (isRefreshing == null) return@observe
            with(requireBinding.swipeToRefresh) {
                // Only posts when the spinner state differs, which avoids redundant setRefreshing
                // calls while the swipe gesture itself has already turned it on.
                if (isRefreshing != this.isRefreshing) {
                    post {
                        this.isRefreshing = isRefreshing
                    }
                }
            }
        }
    }

    private fun putRecordInDownloadQueue(id: String) {
        // Each request observes a new LiveData tied to the view lifecycle. Null is skipped as "no
        // result yet", true shows a short white-text snackbar, and false shows an error message.
        viewModel.downloadRecord(id).observe(
            viewLifecycleOwner,
        ) { isDownloadRequestSucceeded ->
            if (isDownloadRequestSucceeded == null) return@observe
            when (isDownloadRequestSucceeded) {
                true -> with(
                    Snackbar.make(
                        requireView(),
                        R.string.exported_archive_records_put_in_download_que,
                        Snackbar.LENGTH_SHORT,
                    ),
                ) {
                    setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                    show()
                }
                false -> {
                    DialogHelper.showMessage(
                        requireContext(),
                        R.string.groups_state_error_title,
                    )
                }
            }
        }
    }

    private fun uiConfigure() {
        requireBinding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        val recyclerView = requireBinding.recyclerView
        // Removal and download go through the helpers above. Re-export shows an error message when
        // showRecordMenu returns false. Tapping the in-list error row asks for the next page
        // again.
        recyclerView.adapter = ExportedRecordsAdapter(
            onItemRemoveRequest = ::requestItemRemovalWithUi,
            onItemDownloadRequest = ::requestDownloadWithUi,
            onItemReExportRequest = { id: String ->
                val requiredToShow = viewModel.showRecordMenu(requireActivity(), id)
                if (!requiredToShow) {
                    DialogHelper.showMessage(
                        requireContext(),
                        R.string.groups_state_error_title,
                    )
                }
            },
            onErrorViewClick = {
                viewModel.loadNextRecordsPage()
            },
        )
        // Holds the last visible position near the list end. A StateFlow drops a value equal to
        // the current one, and the debounce waits 160 ms of quiet before loading. Its initial 0 is
        // also collected, so the next page is requested once shortly after setup.
        val lastVisibleItemFlow = MutableStateFlow(0)

        val layoutManager = requireBinding.recyclerView.layoutManager as LinearLayoutManager
        lifecycleScope.launch {
            lastVisibleItemFlow
                .debounce(160L)
                .collect {
                    viewModel.loadNextRecordsPage()
                }
        }
        recyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Dragging cancels any pending settle handling, and reaching idle reports the
                    // first through last visible positions.
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            viewModel.cancelScrollSettled()
                        }
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            viewModel.onScrollSettled(
                                itemsRange = IntRange(
                                    start = layoutManager.findFirstVisibleItemPosition(),
                                    endInclusive = layoutManager.findLastVisibleItemPosition(),
                                ),
                            )
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Skips horizontal-only scrolls and the zero-delta callbacks RecyclerView
                    // sends after layout changes.
                    if (dy == 0) return

                    val last = layoutManager.findLastVisibleItemPosition()
                    val count = recyclerView.adapter!!.itemCount
                    // Triggers within five items of the end. Example: with 20 items the threshold
                    // is 15, so a last visible position of 15 or more updates the flow, while 14
                    // does not.
                    if (last >= count - 5) {
                        lastVisibleItemFlow.value = last
                    }
                }
            },
        )
        recyclerView.addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    // Adds the same top offset to every item, including the first.
                    outRect.top += recyclerView.resources
                        .getDimension(R.dimen.archive_records_list_item_top_offset)
                        .toInt()
                }
            },
        )
        with(requireBinding.swipeToRefresh) {
            setColorSchemeResources(R.color.accent)
            // Only requests a refresh; the spinner is turned off again by the loading progress
            // observer.
            setOnRefreshListener {
                viewModel.refreshRecords()
            }
        }
        // The full-screen error state retries by loading the next page, the same action as the
        // in-list error row.
        requireBinding.errorState.retryButton.setOnClickListener {
            viewModel.loadNextRecordsPage()
        }

        // Tapping the new-records banner reloads the list through the same refresh as
        // swipe-to-refresh.
        requireBinding.notificationBar.root.setOnClickListener {
            viewModel.refreshRecords()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        this.binding = ExportedRecordsListBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view hierarchy; any later requireBinding access
        // throws.
        this.binding = null
    }

    override fun onStart() {
        super.onStart()
        // The view model's onResume and onPause follow onStart and onStop, so they bracket the
        // time the fragment is visible.
        viewModel.onResume()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(requireActivity())
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(requireActivity())

        // uiConfigure must run first because updateUi casts the adapter that it installs, and that
        // cast would fail on a missing adapter.
        uiConfigure()
        observeViewModel()
    }
}
