/*
 * Renders the camera roster held by camerasStore into a flipper that switches between the loading,
 * error, empty, promo and list children. The view starts on loading. Periodic updates and
 * pull-to-refresh call refreshCameras, which waits for the store and then renders the roster or
 * shows the error. render chooses the child and feeds the expandable adapter. All view access goes
 * through the binding, which exists only while the view does.
 */
package com.zentarix.client.ui.cameras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import app.ui.binding.CamerasFragmentBinding
import com.extcam.cameraviewer.R
import com.zentarix.client.BuildConfig
import com.zentarix.client.model.CameraMap
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.utility.cameras.CameraParamsRequestExecutor
import com.zentarix.sdk.network.data.error.NetworkError
import refresh.FolderActionListener

/**
 * The cameras tab in cameras mode (the sibling of GroupsFragment under RootCamerasFragment): the
 * user's roster as an expandable list of servers and cameras, refreshed periodically and by
 * pull-to-refresh, with loading, error and empty states. The indices below are the order of
 * contentFlipper's children.
 */
class CamerasFragment : BaseCamerasFragment(), MenuProvider, FolderActionListener {

    /**
     * Set to null in onDestroyView, so the fragment does not hold the view hierarchy after the
     * view is gone.
     */
    private var _binding: CamerasFragmentBinding? = null

    /** Valid only between onCreateView and onDestroyView. */
    private val binding get() = _binding!!

    /**
     * Created in onViewCreated with this fragment and handed out through getCameraSwitcher.
     */
    private lateinit var cameraSwitcher: CameraParamsRequestExecutor

    /**
     * The cast holds because onViewCreated installs a CamerasExpandableAdapter on this list.
     */
    private val camerasAdapter: CamerasExpandableAdapter
        get() = binding.normalState.camerasList.expandableListAdapter as CamerasExpandableAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = CamerasFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraSwitcher = CameraParamsRequestExecutor(this)
        toolbar.run {
            toolbar.setTitle(R.string.vCameras_title)
            toolbar.subtitle = null
            toolbar.navigationIcon = null
            // Bound to viewLifecycleOwner, so the menu is removed when the view is destroyed and
            // is not added twice after the view is recreated.
            addMenuProvider(this@CamerasFragment, viewLifecycleOwner)
        }
        setupRefresher(binding.refresher)
        setupEmptyState(binding.emptyState)
        setupErrorState(binding.errorState)
        // The choose-action button of the shared list layout is hidden in this tab.
        binding.normalState.chooseActionButton.isVisible = false
        binding.normalState.camerasList.setAdapter(
            CamerasExpandableAdapter(
                requireContext(),
                previewManager,
                camerasStore,
                serverListCacheUpdater,
                userStore,
                cameraUpdater,
                this,
                null
            )
        )
        // Loading stays on screen until a render or a failed refresh replaces it.
        binding.contentFlipper.displayedChild = LOADING
        startPeriodicalUpdate()
        analyticsTracker.trackFragment(this, "Камеры")
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.groups_menu, menu)
    }

    /**
     * Only the connect-camera item is handled here; returning false leaves every other item to
     * other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        R.id.action_connect_camera -> {
            navigateToDashboard()
            true
        }
        else -> false
    }

    /** With a roster already known it is shown at once, and the updates wait for their interval. */
    override fun shouldUpdatePeriodically(): Boolean {
        val cameraMap = camerasStore.cameraMap
        // An empty roster renders nothing here and answers false, which leaves the loading child
        // in place.
        return if (!cameraMap.isEmpty()) {
            render(cameraMap)
            true
        } else false
    }

    /** A failed update keeps a roster on screen; without one the error state is shown. */
    override suspend fun refreshCameras() {
        // Only NetworkError is captured as a value; any other exception propagates out of the
        // refresh.
        val error = try {
            camerasStore.awaitServersUpdated()
            null
        } catch (e: NetworkError) {
            e
        }
        // The view may have been destroyed while the store was awaited, so after that nothing may
        // touch the binding.
        if (_binding == null) return
        // The pull-to-refresh spinner stops whether the update failed or succeeded.
        binding.refresher.isRefreshing = false
        val cameraMap = camerasStore.cameraMap
        if (error != null) {
            // When cameras are already known, a failed update leaves the current child as it is.
            if (cameraMap.isEmpty()) binding.contentFlipper.displayedChild = ERROR
            return
        }
        (requireActivity() as BaseActivity).checkDoorbellDevices(
            camerasStore.getCamerasFlow().replayCache.lastOrNull()?.values.orEmpty()
        )
        // Rendering follows the doorbell check, which receives the latest values in the cameras
        // flow's replay cache, or an empty list when nothing has been emitted.
        render(cameraMap)
    }

    override fun getCameraSwitcher(): CameraParamsRequestExecutor = cameraSwitcher

    override fun scrollToStartPosition() {
        if (binding.contentFlipper.displayedChild == NORMAL) {
            binding.normalState.camerasList.smoothScrollToPosition(0)
        }
    }

    private fun render(cameras: CameraMap) {
        val hasCameras = cameras.hasCameras()
        camerasViewModel.setSelectionAvailable(hasCameras)
        // Promo needs both an empty roster and the build's promo feature flag; otherwise an empty
        // roster shows the empty child.
        val isPromo = !hasCameras && BuildConfig.FEATURE_CAMERAS_PROMO_ENABLED
        binding.promoContainer.isVisible = isPromo
        updatePromoContainer(binding.promoContainer)
        binding.contentFlipper.displayedChild = when {
            hasCameras -> NORMAL
            isPromo -> PROMO
            else -> EMPTY
        }
        // The background is gray behind the list and transparent when the empty or promo child is
        // shown.
        setRootBackground(
            ContextCompat.getColor(requireContext(), if (hasCameras) R.color.colorGrayBg else android.R.color.transparent)
        )
        // The adapter gets data only when there are cameras, so after the roster empties it keeps
        // its last data behind the hidden list. An unset listSizeType falls back to 0.
        if (hasCameras) {
            // A roster of single-camera servers is listed flat, without server headers.
            camerasAdapter.setData(
                DataInfo(cameras, listSizeType.value ?: 0, CamerasProvider.isSingleCameraRoster(cameras.list))
            )
        }
    }

    /**
     * Values of contentFlipper.displayedChild. Each must equal the position of the matching child
     * in the layout, so reordering the layout's children means changing these.
     */
    private companion object {
        const val LOADING = 0
        const val ERROR = 1
        const val EMPTY = 2
        const val PROMO = 3
        const val NORMAL = 5
    }
}
