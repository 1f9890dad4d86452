/*
 * Shows the user's camera layouts in a list that switches between loading, error, empty and list
 * views, all driven by one screen-state flow. onViewCreated wires the views and the adapter,
 * collects the screen state and the email-banner flag, loads the camera roster each time the view
 * starts, and starts layout polling. Polling calls updateLayouts, which asks the layout repository
 * to refresh and maps the outcome to a state. updateScreenState then picks the visible child and
 * toggles the add menu item. The binding is usable only between onCreateView and onDestroyView.
 */
package com.zentarix.client.ui.cameralayout

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.analytics.AnalyticsTracker
import app.camera.layout.CameraLayoutAction
import app.camera.layout.ActionSucceededListener
import app.core.CameraLayoutRepository
import app.core.LayoutSettings
import app.core.requestUpdate
import app.preview.PreviewManager
import app.ui.binding.CameraLayoutsBinding
import com.extcam.cameraviewer.R
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.EmailConfirmationDisclaimerFragment
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.ServerListCacheUpdater
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.CameraLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.inject
import refresh.FolderActionListener
import settings.EmailConfirmationBannerUseCase

class CameraLayoutsFragment : Fragment(), FolderActionListener {

    private val logger by inject<Logger>()
    private val notifier by inject<AnalyticsTracker>()
    private val camerasRepository by inject<CamerasProvider>()
    private val cameraLayoutProvider by inject<CameraLayoutRepository>()
    private val preferences by inject<PreviewManager>()
    private val appInfo by inject<ServerListCacheUpdater>()
    private val layoutsRepository by inject<LayoutSettings>()
    private val emailBannerManager: EmailConfirmationBannerUseCase by inject()

    /**
     * Set only between onCreateView and onDestroyView, and cleared there so the fragment does not
     * hold on to a destroyed view hierarchy.
     */
    private var _binding: CameraLayoutsBinding? = null
    /**
     * Holds the one polling job; startPeriodicalLayoutsUpdate cancels it before launching a new
     * one, so two polling loops never run together.
     */
    private var periodicalUpdateJob: Job? = null

    private sealed class ScreenState {
        object LoadingState : ScreenState()
        object ErrorState : ScreenState()
        object EmptyState : ScreenState()

        /**
         * Being a data class, a Normal holding an equal list compares equal, so StateFlow does not
         * re-emit it when the refreshed layouts have not changed.
         */
        data class Normal(
            private val data: List<CameraLayout>
        ) : ScreenState()
    }

    /**
     * Throws if read before onCreateView or after onDestroyView, so view code must run inside the
     * view lifecycle.
     */
    private val binding: CameraLayoutsBinding get() = _binding!!

    /**
     * Valid only after onViewCreated has installed a CameraLayoutsAdapter on the list view.
     */
    private val layoutsAdapter
        get() = binding.normalState.listView.adapter as CameraLayoutsAdapter

    /**
     * Starts in LoadingState, so the loading child shows until the first refresh result arrives.
     */
    private val screenState = MutableStateFlow<ScreenState>(ScreenState.LoadingState)

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CameraLayoutsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun scrollToStartPosition() {
        // Only the Normal state shows the list, so a scroll request in any other state is ignored.
        if (screenState.value is ScreenState.Normal) {
            binding.normalState.listView.smoothScrollToPosition(0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(requireActivity())
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(requireActivity())
        binding.toolbar.setOnMenuItemClickListener { onMenuItemClicked(it) }

        binding.errorState.title.setText(R.string.failed_to_load_layouts)
        binding.errorState.retryButton.setOnClickListener { onRetryClicked(it) }

        binding.emptyState.image.setImageResource(R.drawable.vector_layouts_empty_state)
        binding.emptyState.title.setText(R.string.layouts_will_be_here)
        binding.emptyState.description.setText(R.string.no_layouts_message)

        val adapter = CameraLayoutsAdapter(
            requireActivity() as BaseActivity,
            preferences,
            camerasRepository,
            cameraLayoutProvider,
            appInfo,
            layoutsRepository,
            object : ActionSucceededListener {
                // Any successful adapter action restarts polling, which reloads the layouts at
                // once to show the change.
                override fun onActionSucceeded(action: CameraLayoutAction) {
                    startPeriodicalLayoutsUpdate()
                }
            })

        binding.normalState.listView.adapter = adapter
        binding.normalState.listView.setOnItemClickListener { parent, itemView, position, id ->
            onLayoutItemClicked(adapter, parent, itemView, position, id)
        }

        // Every collector runs in the view lifecycle's scope, so all of them are cancelled when
        // the view is destroyed.
        viewLifecycleOwner.lifecycleScope.apply {
            launch {
                // Runs updateRoster each time the view reaches STARTED, for example on return from
                // the background, and cancels it when the view stops.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    updateRoster()
                }
            }

            // The StateFlow replays its latest value when collection resumes, so the screen
            // catches up on states set while it was stopped.
            screenState
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .onEach(::updateScreenState)
                .launchIn(this)

            emailBannerManager.bannerIsNeedToDisplayStateFlow()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .onEach(::updateEmailBannerState)
                .launchIn(this)
        }

        // Polling starts here without waiting for the roster; updateRoster restarts it once the
        // roster attempt finishes.
        startPeriodicalLayoutsUpdate()
        notifier.trackFragment(this, "Список раскладок")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Redraws the rows so they are rebuilt under the new configuration.
        layoutsAdapter.notifyDataSetChanged()
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add_layout -> {
                notifier.logEvent("Раскладки", "Создание")
                EditLayoutController.startForNewLayout(requireActivity())
                true
            }
            else -> false
        }
    }

    private fun onRetryClicked(v: View?) {
        startPeriodicalLayoutsUpdate()
    }

    private fun onLayoutItemClicked(
        adapter: CameraLayoutsAdapter,
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        val item = adapter.getItem(position)
        CameraLayoutController.start(
            requireActivity(),
            item
        )
    }

    private fun updateScreenState(state: ScreenState) {
        // Adding a layout is offered only while the list is shown.
        binding.toolbar.menu.findItem(R.id.action_add_layout)?.apply {
            isVisible = state is ScreenState.Normal
        }
        val isNormalState = state is ScreenState.Normal
        val bgColor = ContextCompat.getColor(
            requireContext(),
            if (isNormalState) R.color.colorGrayBg
            else android.R.color.transparent
        )
        binding.root.setBackgroundColor(bgColor)
        // Each index selects a contentFlipper child, so these numbers must match the order of the
        // flipper's children.
        binding.contentFlipper.displayedChild = when (state) {
            ScreenState.LoadingState -> 0
            ScreenState.ErrorState -> 1
            ScreenState.EmptyState -> 2
            is ScreenState.Normal -> 3
        }
        if (isNormalState) {
            layoutsAdapter.notifyDataSetChanged()
        }
    }

    // Reloads the layouts right away and then every 30 seconds while the view is resumed
    private fun startPeriodicalLayoutsUpdate() {
        periodicalUpdateJob?.cancel()
        periodicalUpdateJob = viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the block when the view drops below RESUMED and reruns it
            // from the top on resume. Each resume therefore reloads at once, then again every
            // 30,000 ms.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                updateLayouts()

                while (true) {
                    delay(30_000L)

                    updateLayouts()
                }
            }
        }
    }

    private suspend fun updateLayouts() {
        notifier.logEvent("Раскладки", "Синхронизация")
        // After a failure, the retry shows loading again so the user sees that a new attempt is
        // under way.
        if (screenState.value is ScreenState.ErrorState) {
            screenState.value = ScreenState.LoadingState
        }
        try {
            cameraLayoutProvider.requestUpdate()
        } catch (e: NetworkError) {
            notifier.logEvent("Раскладки", "Синхронизация неудачна", e.httpCode.toString())
            // The error screen replaces only the loading state. If a list or the empty state was
            // already shown, it stays after a failed refresh, and the failure is only logged.
            if (screenState.value is ScreenState.LoadingState) {
                screenState.value = ScreenState.ErrorState
            }
            return
        }
        notifier.logEvent("Раскладки", "Синхронизация успешна")
        val layouts = cameraLayoutProvider.layouts
        // Every successful refresh replaces the state, so an error or loading screen gives way to
        // either the list or the empty screen.
        screenState.value = when {
            !hasLayouts(layouts) -> ScreenState.EmptyState
            else -> ScreenState.Normal(layouts)
        }
    }

    private fun hasLayouts(layouts: List<CameraLayout>): Boolean {
        // Examples: an empty list gives false; a single layout with no items gives false, so the
        // empty screen shows; a single layout with items gives true; two layouts give true even if
        // both are empty.
        return layouts.size > 1 || (layouts.size == 1 && layouts[0].itemsOrEmpty.isNotEmpty())
    }

    private suspend fun updateRoster() {
        // Without an access token the roster is not loaded, and polling is not restarted from
        // here.
        when (getNetworkSdk().hasAccessToken()) {
            false -> {
                logger.error("access token is invalid")
            }
            true -> {
                try {
                    camerasRepository.awaitServersUpdated()
                    // first() takes the current snapshot of the cameras map, and only its values
                    // go to the doorbell check.
                    val cameras = camerasRepository.getCamerasFlow().first().values
                    logger.info("Roster loaded successfully")
                    (requireActivity() as BaseActivity).checkDoorbellDevices(cameras)
                } catch (e: NetworkError) {
                    // A network failure is only logged; control falls through so polling is still
                    // restarted below.
                    logger.info("Roster not loaded: $e")
                }

                // Layout polling is restarted whether or not the roster was loaded
                startPeriodicalLayoutsUpdate()
            }
        }
    }

    private fun updateEmailBannerState(isBannerNeedToDisplay: Boolean) {
        with(binding.emailConfirmationContainer) {
            isVisible = isBannerNeedToDisplay
            if (isBannerNeedToDisplay) {
                // Each true emission builds a new disclaimer fragment that replaces whatever the
                // container holds. The class name is used as its tag.
                val emailConfirmationFragment = EmailConfirmationDisclaimerFragment.createFragment()
                with(childFragmentManager) {
                    beginTransaction().apply {
                        replace(
                            R.id.email_confirmation_container,
                            emailConfirmationFragment,
                            emailConfirmationFragment.javaClass.canonicalName
                        )
                        // commit schedules the transaction rather than running it at once.
                        commit()
                    }
                }
            }
        }
    }
}
