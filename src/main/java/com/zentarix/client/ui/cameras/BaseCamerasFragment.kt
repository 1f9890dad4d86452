/*
 * Shows a list of cameras, refreshes it on a timer while the view is started, and handles each
 * camera's actions: opening the player, showing the action menu, and switching power or
 * notifications with progress and retry dialogs. Subclasses supply the refresh itself, whether the
 * first refresh may wait, and the executor that sends the switch requests. onAttach must find a
 * ToolbarHost in the parent fragment or the host, or it throws. The empty state, error state and
 * swipe refresher all restart the refresh loop with a forced first refresh after asking for a user
 * update.
 */
package com.zentarix.client.ui.cameras

import app.analytics.AnalyticsTracker
import android.content.Context
import android.view.View
import android.widget.ListView
import android.widget.ViewFlipper
import androidx.core.view.allViews
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.binding.ConnectButtonBinding
import app.ui.binding.RetryTitleBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.DeviceConnectionActions
import com.zentarix.client.model.CameraMap
import com.zentarix.client.ui.DialogHelper
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.NotificationsOptionsController
import com.zentarix.client.ui.PlayerLauncher
import com.zentarix.client.ui.cameraspromo.CamerasPromoWebViewFragment
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.client.utility.PlaceholderStrings
import com.zentarix.client.utility.RefreshIntervalProvider
import com.zentarix.client.utility.ServerListCacheUpdater
import com.zentarix.client.utility.cameras.CameraDialogs
import com.zentarix.client.utility.cameras.CameraParamsRequestExecutor
import com.zentarix.client.utility.cameras.CameraRequestExecutor
import com.zentarix.client.utility.cameras.setNotificationsSuspending
import com.zentarix.client.utility.cameras.setPowerSuspending
import com.zentarix.client.widget.ToolbarHost
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import camera.CameraId
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.NetworkReceiver
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import analytics.PlayerOpenTimer
import app.preview.PreviewManager
import settings.NotificationSettingsInteractor
import app.device.AppStateHolder
import com.zentarix.client.model.data.AppUserRepository

/**
 * Base class for fragments that display a roster of cameras
 */
abstract class BaseCamerasFragment : Fragment(),
    CamerasExpandableAdapter.CameraActionListener, CameraRequestExecutor {

    protected val userStore by inject<AppUserRepository>()
    protected val camerasStore by inject<CamerasProvider>()
    protected val preferences by inject<CameraContextProvider>()
    /**
     * The qualifier selects the AppStateHolder<Int> binding registered under this name.
     */
    protected val listSizeType by inject<AppStateHolder<Int>>(named("ServerListSizeType"))
    protected val serverListCacheUpdater by inject<ServerListCacheUpdater>()
    protected val refreshIntervalProvider by inject<RefreshIntervalProvider>()
    protected val cameraUpdater by inject<NotificationSettingsInteractor>()
    protected val previewManager by inject<PreviewManager>()
    protected val analyticsTracker by inject<AnalyticsTracker>()
    protected val playerOpenTimer by inject<PlayerOpenTimer>()
    /**
     * The view model's owner is the parent fragment, so it outlives this fragment's view and is
     * shared with any other child of the same parent that asks for the same class; first access
     * throws if there is no parent fragment.
     */
    protected val camerasViewModel by viewModels<CamerasDisplayModeViewModel>(ownerProducer = {
        requireParentFragment()
    })

    /**
     * Set in onAttach and cleared in onDetach; read through the toolbar getter.
     */
    private var toolbarHost: ToolbarHost? = null

    protected val toolbar: ToolbarHost
        get() = toolbarHost ?: throw IllegalStateException(
            "Fragment ${this} is not attached to a ToolbarHost."
        )

    /**
     * Holds the running refresh loop so a new start can cancel the old one.
     */
    private var periodicUpdateJob: Job? = null

    /**
     * Called at every tick of the refresh loop and again after each successful power or
     * notification change.
     */
    protected abstract suspend fun refreshCameras()

    /**
     * Only consulted for the first wait of each loop pass, and only on Wi-Fi.
     */
    protected abstract fun shouldUpdatePeriodically(): Boolean

    /**
     * Receives the power and notification requests sent by setPowerEnabled and
     * setNotificationsEnabled.
     */
    protected abstract fun getCameraSwitcher(): CameraParamsRequestExecutor

    protected fun CameraMap.hasCameras(): Boolean {
        return CamerasProvider.hasCameras(list)
    }

    protected fun navigateToDashboard() {
        findNavController().navigate(DeviceConnectionActions.toDashboard())
    }

    /**
     * Sets the background color of the parent fragment's view.
     */
    protected fun setRootBackground(color: Int) {
        requireParentFragment().requireView().setBackgroundColor(color)
    }

    /**
     * Unpacks DataInfo into the adapter's own setData; with no group name, null is passed through.
     */
    protected fun CamerasExpandableAdapter.setData(
        info: DataInfo,
        groupToExpand: String? = null
    ) {
        this.setData(
            info.cameras,
            info.listSizeType,
            info.isPlainMode,
            groupToExpand
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is tried first, then the host; if neither implements ToolbarHost,
        // attaching fails.
        toolbarHost = parentFragment as? ToolbarHost
            ?: (host as? ToolbarHost) // Fallback to activity
            ?: throw IllegalStateException("Fragment ${this} should be attached to a ToolbarHost.")
    }

    override fun onDetach() {
        super.onDetach()
        // Kept while only the view is destroyed (a fragment left attached behind another tab makes
        // its view again); after this, the toolbar getter throws until onAttach runs again.
        toolbarHost = null
    }

    /**
     * Unless forced, the first refresh waits until the refresh interval has passed since the last update.
     */
    protected fun startPeriodicalUpdate(forcedUpdate: Boolean = false) {
        // Cancelling first keeps a single loop running, so each forced refresh replaces the
        // current loop rather than adding one.
        periodicUpdateJob?.cancel()
        // The lambda captures this and clears it after the first pass. When repeatOnLifecycle
        // restarts the block after a stop and start, the initial wait applies again.
        var skipFirstDelay = forcedUpdate

        // Runs in the view's lifecycle scope, so it ends with the view. It must be called while a
        // view exists, because viewLifecycleOwner throws otherwise.
        periodicUpdateJob = viewLifecycleOwner.lifecycleScope.launch {
            // The block starts each time the view reaches STARTED and is cancelled when it drops
            // below, so refreshing pauses while stopped and resumes from the first step.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Forced starts and non-Wi-Fi connections skip the wait and refresh at once.
                if (!skipFirstDelay && NetworkReceiver.isWifi) {
                    // Example: an interval of 30000 ms, a last update at 100000 and a current time
                    // of 110000 give a next time of 130000, so the loop waits 20000 ms. If the
                    // next time is not after now, there is no wait.
                    val nextUpdateTime =
                        refreshIntervalProvider.getRefreshInterval() + serverListCacheUpdater.getLastUpdateTime()
                    val currentTime = System.currentTimeMillis()
                    if (nextUpdateTime > currentTime && shouldUpdatePeriodically()) {
                        delay(nextUpdateTime - currentTime)
                    }
                }
                skipFirstDelay = false

                refreshCameras()

                // Never exits on its own; only cancellation ends it (stop, restart or view
                // destruction).
                while (true) {
                    // The interval is read again on each pass, so a changed interval takes effect
                    // at the next wait.
                    delay(refreshIntervalProvider.getRefreshInterval())
                    refreshCameras()
                }
            }
        }
    }

    /**
     * Keeps the promo child in step with the container's visibility. It adds a promo only when the
     * container is visible and empty, and removes the promo only when the container is hidden, so
     * repeated calls add no duplicates.
     */
    protected fun updatePromoContainer(promoContainer: FragmentContainerView) {
        val promoFragment = childFragmentManager.findFragmentById(promoContainer.id)
        if (promoContainer.isVisible) {
            if (promoFragment == null) {
                childFragmentManager.beginTransaction()
                    .add(promoContainer.id, CamerasPromoWebViewFragment.create())
                    .commit()
            }
        } else if (promoFragment != null) {
            childFragmentManager.beginTransaction()
                .remove(promoFragment)
                .commit()
        }
    }

    override fun onPause() {
        super.onPause()
        // The notification settings' periodic update runs only while this fragment is resumed.
        cameraUpdater.setPeriodicUpdateEnabled(false)
    }

    override fun onResume() {
        super.onResume()
        cameraUpdater.setPeriodicUpdateEnabled(true)
    }

    override fun onItemClick(cameraId: String) {
        // The open is recorded before the player starts; the class's simple name is passed to the
        // launcher along with the id.
        playerOpenTimer.reportPlayerOpened()
        PlayerLauncher(javaClass.simpleName, camerasStore, preferences)
            .withCameraId(cameraId)
            .start(requireContext())
    }

    override fun onLongClick(cameraId: String) {
        showCameraMenu(cameraId)
    }

    override fun onMenuClick(cameraId: String) {
        showCameraMenu(cameraId)
    }

    // Checks the visible ListView inside the shown child, falling back to the child itself.
    private fun canChildScrollUp(layout: SwipeRefreshLayout, child: View?): Boolean {
        // For a ViewFlipper, only the displayed child is searched. The first visible ListView in
        // that subtree decides; if there is none, the child itself is asked. A null child gives
        // false, which lets the pull gesture start a refresh.
        return child?.let { flipper ->
            (if (flipper is ViewFlipper) flipper[flipper.displayedChild] else flipper)
                .allViews.filterIsInstance<ListView>()
                .filter { it.isVisible }
                .firstOrNull()?.let {
                    it.canScrollList(-1)
                } ?: flipper.canScrollVertically(-1)
        } ?: false
    }

    protected fun setupEmptyState(emptyState: ConnectButtonBinding) {
        // The title comes from PlaceholderStrings rather than straight from resources; the button
        // leads to the dashboard.
        emptyState.title.text =
            PlaceholderStrings.getString(R.string.cameras_empty_state_title, requireContext())
        emptyState.connectButton.setOnClickListener { navigateToDashboard() }
    }

    protected fun setupErrorState(errorState: RetryTitleBinding) {
        errorState.title.setText(R.string.vCameras_errorLoadingRoster)
        // Retry matches pull-to-refresh: a user update plus a forced restart, so the list reloads
        // at once instead of after the interval.
        errorState.retryButton.setOnClickListener {
            userStore.requestUserUpdate()
            startPeriodicalUpdate(true)
        }
    }

    protected fun setupRefresher(refresher: SwipeRefreshLayout) {
        refresher.setColorSchemeResources(R.color.accent)
        refresher.setOnRefreshListener {
            userStore.requestUserUpdate()
            startPeriodicalUpdate(true)
        }
        refresher.setOnChildScrollUpCallback { layout: SwipeRefreshLayout, child: View? ->
            canChildScrollUp(layout, child)
        }
    }

    private fun showCameraMenu(cameraId: String) {
        // An id missing from the map shows no menu; the map entry's two parts are passed as is.
        val data = camerasStore.cameraMap[cameraId] ?: return
        CameraDialogs.showCameraActionsDialog(
            requireActivity() as MainActivity,
            this,
            data.first,
            data.second,
            cameraUpdater.getCameraNotificationSettingsOrNull(cameraId),
            preferences,
            camerasStore,
            userStore.userOrNull
        )
    }

    private fun buildRetryDialog(
        title: String,
        content: String,
        backAction: Runnable?,
        retryAction: () -> Unit
    ) {
        // Retry always runs retryAction. The skip button is always shown but acts only when
        // backAction is given, and cancelling the dialog then runs backAction too.
        val builder = MaterialDialog.Builder(requireContext())
            .title(title)
            .content(content)
            .positiveText(R.string.vEvents_errBtnRetry)
            .onPositive { _, _ -> retryAction.invoke() }
            .negativeText(R.string.Cameras_SetParamMode_failed_dialog_skip)
        if (backAction != null) {
            builder
                .onNegative { _, _ -> backAction.run() }
                .cancelListener { backAction.run() }
        }
        builder.show()
    }

    /**
     * Turns the given camera on or off while showing a cancelable progress dialog.
     * On a network error a retry dialog is shown; [whenDone] runs when it is skipped or dismissed.
     */
    override fun setPowerEnabled(
        powerEnabled: Boolean,
        cameraNumber: Long,
        server: Server,
        camera: Camera,
        whenDone: Runnable?
    ) {
        // cancel() in the dialog callback cancels this coroutine's scope, so cancelling the
        // progress dialog stops the pending request.
        viewLifecycleOwner.lifecycleScope.launch {
            val title =
                if (powerEnabled) R.string.Cameras_SetParamMode_Progress_title_cameras_turn_on else R.string.Cameras_SetParamMode_Progress_title_cameras_turn_off
            val progress = DialogHelper.showCancellableDialog(
                requireContext(),
                title,
                getString(R.string.Cameras_SetParamMode_Progress_message_single_camera, camera.name)
            ) { cancel() }
            progress.show()
            try {
                // Only NetworkError is caught here; other exceptions, cancellation included, leave
                // the coroutine.
                getCameraSwitcher().setPowerSuspending(powerEnabled, server, camera, cameraNumber)
            } catch (e: NetworkError) {
                progress.dismiss()
                // Turning on uses a plural title with quantity 1, while turning off uses a plain
                // string resource.
                val title = if (powerEnabled) {
                    resources.getQuantityString(
                        R.plurals.Cameras_SetParamMode_failed_dialog_turn_on_title,
                        1,
                        1
                    )
                } else {
                    getString(R.string.Cameras_SetParamMode_hidden_cameras_hint_body)
                }
                val body = getString(R.string.bullet) + " " + camera.name
                // Retry calls this method again with the same arguments in a new coroutine,
                // passing whenDone on so it runs whenever the user finally skips.
                buildRetryDialog(title, body, whenDone) {
                    setPowerEnabled(
                        powerEnabled, cameraNumber, server, camera,
                        whenDone
                    )
                }
                // Returning here skips the refresh and the success notice.
                return@launch
            }
            // The list is refreshed before the progress is dismissed, so the dialog stays up
            // through the refresh; the success notice is shown only after both.
            refreshCameras()
            progress.dismiss()
            CameraDialogs.showParamChangedNotification(
                requireActivity() as MainActivity, 0,
                powerEnabled, 1
            )
        }
    }

    /**
     * Turns notifications of the given camera on or off while showing a cancelable progress dialog.
     * Opens the notification options instead when the notification channels are turned off.
     * On a network error a retry dialog is shown; [whenDone] runs when it is skipped or dismissed.
     */
    override fun setNotificationsEnabled(
        notificationEnabled: Boolean,
        cameraNumber: Long,
        server: Server,
        camera: Camera,
        whenDone: Runnable?
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            // If no settings are known for this id, nothing is shown and whenDone does not run.
            val cameraId = CameraId.of(server.id, camera.id)
            val initialCameraSettings =
                cameraUpdater.getCameraNotificationSettingsOrNull(
                    cameraId
                ) ?: return@launch
            // With the channels turned off, the options screen opens and no request is sent.
            if (initialCameraSettings.areNotificationChannelsTurnedOff) {
                NotificationsOptionsController.start(requireContext(), cameraId)
                return@launch
            }
            val title =
                if (notificationEnabled) R.string.Cameras_SetParamMode_Progress_title_notifications_turn_on else R.string.Cameras_SetParamMode_Progress_title_notifications_turn_off
            val progress = DialogHelper.showCancellableDialog(
                requireContext(), title,
                getString(R.string.Cameras_SetParamMode_Progress_message_single_camera, camera.name)
            ) { cancel() }
            progress.show()
            try {
                // The settings read before the request are passed along with the new state.
                getCameraSwitcher().setNotificationsSuspending(
                    notificationEnabled,
                    server,
                    camera,
                    initialCameraSettings,
                    cameraNumber
                )
            } catch (e: NetworkError) {
                progress.dismiss()
                // Both titles use plural resources with quantity 1, chosen by the requested state.
                val title = resources.getQuantityString(
                    if (notificationEnabled) R.plurals.Cameras_SetParamMode_failed_dialog_notifications_turn_on_title else R.plurals.Cameras_SetParamMode_failed_dialog_notifications_turn_off_title,
                    1,
                    1
                )
                val body = getString(R.string.bullet) + " " + camera.name
                buildRetryDialog(title, body, whenDone) {
                    setNotificationsEnabled(
                        notificationEnabled, cameraNumber, server, camera,
                        whenDone
                    )
                }
                return@launch
            }
            refreshCameras()
            // After the list refresh, this camera's notification settings are asked to update as
            // well, so the cached settings follow the change.
            cameraUpdater.requestUpdate(cameraId)
            progress.dismiss()
            // The same notice as for power is shown, but with 1 instead of 0 as the second
            // argument.
            CameraDialogs.showParamChangedNotification(
                requireActivity() as MainActivity, 1,
                notificationEnabled, 1
            )
        }
    }

    /**
     * Groups what CamerasExpandableAdapter.setData needs, so a subclass can pass one value.
     */
    data class DataInfo(
        val cameras: CameraMap,
        val listSizeType: Int,
        val isPlainMode: Boolean
    )
}
