/*
 * Shows a paged list of camera events, either for all cameras or for one camera when both the
 * "sid" and "cid" arguments are set. EventsFilterViewModel emits view states that
 * updateScreenState turns into the visible panel and into data for EventsAdapter. Scrolling near
 * the end calls loadMoreEvents, and the swipe gesture or the new-events button calls
 * fetchNewEvents, so results come back through the same state flow. The binding exists only
 * between onCreateView and onDestroyView, and toolbarHost only between onAttach and onDetach. The
 * card or list view mode is kept in userDataCache and must be loaded before the list is built.
 */
package com.zentarix.client.ui.events.fragments

import com.zentarix.client.model.data.AppUserRepository
import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.extcam.cameraviewer.R
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.common.optionalFragmentArgument
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.legacy.ObjectsRoster
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.PlayerLauncher
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.events.EventsAdCardsHelper
import com.zentarix.client.ui.events.EventsAdapter
import com.zentarix.client.ui.events.EventsFilterViewModel
import com.zentarix.client.ui.events.LayoutCompleteAwareLinearLayoutManager
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.client.utility.EventTextFormatter
import com.zentarix.client.widget.BottomNotification
import com.zentarix.client.widget.ToolbarHost
import com.zentarix.sdk.network.data.error.NetworkError
import contracts.EventClipsOfferContract
import app.ui.binding.EventsCommonBinding
import app.events.ui.AdAwareConfiguration
import app.events.ui.AllCamerasAdapterConfiguration
import app.events.ui.OneCameraAdapterConfiguration
import app.events.ui.SpacingItemDecoration
import app.events.ui.ViewModelFactory
import app.extensions.indicatorOffsetChanges
import app.extensions.resetScrollPosition
import app.device.PropertyHolder
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import app.preview.EventPreviewParams
import refresh.FolderActionListener
import tracking.ViewModeEvent

class EventsCommonFragment : Fragment(), MenuProvider, FolderActionListener,
    BottomNotification.NotificationListener {

    /**
     * Resolved through Koin with a named qualifier when the fragment is constructed, so that
     * definition must already be registered at that point.
     */
    private val appVersion: String = get<PropertyHolder<String>>(named("AppVersionHolder")).value

    private val userStore: AppUserRepository by inject()
    private val userDataCache: UserDataCache by inject()
    private val camerasViewModel: CamerasProvider by inject()
    private val adCardViewModel: AnalyticsTracker by inject()
    private val screenUtils: CameraContextProvider by inject()
    private val networkUtils: EventTextFormatter by inject()

    private val analytics: Logger by inject()

    /**
     * Both values are read from the arguments written by the two-argument newInstance, and both
     * are null for the no-argument newInstance.
     */
    private val filteredServerId: String? by optionalFragmentArgument("sid")
    private val filteredCameraId: Int? by optionalFragmentArgument("cid")

    /**
     * The factory lambda runs only when the ViewModel is first created, so later argument changes
     * do not reach an existing EventsFilterViewModel.
     */
    private val eventsViewModel: EventsFilterViewModel by viewModels {
        ViewModelFactory(
            filteredServerId,
            filteredCameraId,
        )
    }

    /**
     * Non-null only between onCreateView and onDestroyView; requireBinding throws outside that
     * window.
     */
    private var binding: EventsCommonBinding? = null
    private lateinit var adapter: EventsAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var spacingDecoration: RecyclerView.ItemDecoration
    private var badgeDrawable: BadgeDrawable? = null
    /**
     * True means card layout with spacing decoration. loadCardViewMode sets it before
     * setupEventsList reads it.
     */
    private var cardViewMode = false

    /**
     * Zero means no extra margin is applied to the scroll-to-top button. Any other value is the
     * exact pixel amount currently added, so hiding can undo exactly what showing added.
     */
    private var notificationBarOffset = 0

    private val notificationsWrapperId: Int
        get() = R.id.notifications_wrapper

    private var toolbarHost: ToolbarHost? = null

    /**
     * The callback is registered in the initializer because activity result callbacks must be
     * registered before the fragment reaches CREATED. On a result it waits for the server roster
     * to update and then rechecks the offer.
     */
    init {
        registerForActivityResult(EventClipsOfferContract()) {
            updateRoster {
                checkEventClipsOffer()
            }
        }
    }

    /**
     * Removes the ad card only when the user has the event clips feature and the special offer
     * flag is already off. With no user, nothing happens.
     */
    private fun checkEventClipsOffer() {
        val user = userStore.userOrNull
        if (user?.isEventClipsFeatureAvailable == true && !user.showEventClipsSpecialOfferToUser) {
            dismissEventsAdCard()
        }
    }

    /**
     * First stores the offer flag as false on the user, then removes the Events ad card from the
     * adapter. The list is copied, edited and assigned back, so the adapter receives a new list
     * through its property rather than an in-place change. If copy returns null or no ad item
     * exists, the list is left as it is.
     */
    private fun dismissEventsAdCard() {
        userStore.userOrNull?.let {
            userStore.updateUser(
                it.changedShowEventClipsSpecialOfferToUser(false),
            )
        }

        val adItem = adapter.findAdItem(EventsAdCardsHelper.AdCardTarget.Events)
        if (adItem != null) {
            adapter.cameraEvents.copy()?.let { events ->
                events.remove(adItem)
                adapter.cameraEvents = events
            }
        }
    }

    private fun requireBinding(): EventsCommonBinding =
        binding!!

    /**
     * A filter needs both ids, so a server id without a camera id counts as unfiltered.
     */
    private fun hasFilterIds(): Boolean {
        return filteredServerId != null && filteredCameraId != null
    }

    private fun requireToolbarHost(): ToolbarHost =
        checkNotNull(toolbarHost) { "Fragment $this is not attached to a ToolbarHost." }

    /**
     * Shows the progress footer, then asks for events older than the last untagged one. A
     * timestamp of 5000 requests from 4999, so that event is not fetched again. With no untagged
     * event, the anchor is 0.
     */
    private fun loadMoreEvents() {
        adapter.footerState = EventsAdapter.FooterState.PROGRESS
        val lastUntaggedEvent = adapter.findUntaggedEvent()
        eventsViewModel.loadMore(lastUntaggedEvent?.timestamp?.minus(1) ?: 0L)
    }

    private fun onRetryClick() {
        eventsViewModel.retryButtonClicked()
    }

    /**
     * A new badge is created each time the menu is inflated and attached to the filter action on
     * the host toolbar, so toolbarHost must be set. updateFilterBadge then sets its count at once.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.common_events_menu, menu)

        updateViewModeMenuItem(menu)

        badgeDrawable = BadgeDrawable.create(requireContext()).apply {
            setBadgeTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryTextOnDark))
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary))
        }.also { badge ->
            BadgeUtils.attachBadgeDrawable(badge, requireToolbarHost().toolbar, R.id.action_filter_events)
        }
        updateFilterBadge()
    }

    /**
     * Returns true only for the two actions handled here, so other items fall through to other
     * menu providers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        R.id.action_filter_events -> {
            showFilterDialog()
            true
        }

        R.id.action_toggle_view_mode -> {
            toggleViewMode()
            true
        }

        else -> false
    }

    private fun onFilterButtonClick() {
        showFilterDialog()
    }

    private fun onScrollToTopClick() {
        resetEventsList()
    }

    /**
     * A tap on the new-events button starts no swipe, so the spinner is turned on by hand before
     * the fetch.
     */
    private fun onRefreshClick() {
        resetEventsList()
        requireBinding().normalState.refresher.setRefreshing(true)
        reloadEvents()
    }

    private fun reloadEvents() {
        eventsViewModel.fetchNewEvents()
    }

    /**
     * Looks up the server and camera pair by the full camera id and returns silently if the id is
     * null or not in the map. When a local or remote archive exists, the player opens at the
     * event's time; otherwise it opens the camera without a time.
     */
    private fun openEvent(event: CameraEvent) {
        val pair = camerasViewModel.cameraMapErratic[event.fullCameraId ?: return] ?: return
        val server = pair.first
        val camera = pair.second

        if (server.hasLocalArchive() || camera.isRemoteArchiveActive()) {
            val launcher = PlayerLauncher(
                javaClass.simpleName,
                camerasViewModel,
                screenUtils,
            )
            launcher.withServer(
                event.serverId,
                event.cameraId,
            )
            launcher.withTime(
                event.timestamp,
            )
            launcher.start(
                requireContext(),
            )
        } else {
            val launcher = PlayerLauncher(
                javaClass.simpleName,
                camerasViewModel,
                screenUtils,
            )
            launcher.withServer(
                event.serverId,
                event.cameraId,
            )
            launcher.start(
                requireContext(),
            )
        }
    }

    /**
     * Order matters here: the view mode is loaded before setupEventsList, because the adapter and
     * the list decoration read cardViewMode. The adapter must also exist before any flow below
     * calls into it.
     */
    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadCardViewMode()
        updateViewModeState()

        // The menu provider is added only while the menu is visible, which matches the add and
        // remove rules in setMenuVisibility.
        if (isMenuVisible) {
            requireToolbarHost().addMenuProvider(
                this,
                viewLifecycleOwner,
                Lifecycle.State.CREATED,
            )
        }

        requireBinding().errorState.run {
            title.setText(R.string.vEvents_errTxtDefault)
            retryButton.setOnClickListener {
                onRetryClick()
            }
        }

        requireBinding().emptyState.run {
            image.setImageResource(R.drawable.vector_es_cards)
            title.setText(R.string.Events_empty_title)
            description.setText(R.string.Events_empty_message)
        }
        requireBinding().filterNoResult.changeFilterButton.let { button ->
            button.setOnClickListener { onFilterButtonClick() }
        }

        setupEventsList()

        requireBinding().normalState.run {
            scrollToTopButton.setOnClickListener { onScrollToTopClick() }
            newEventsButton.setOnClickListener { onRefreshClick() }
        }

        // flowWithLifecycle collects only while the view is at least STARTED, so states are not
        // applied to a stopped screen.
        eventsViewModel.state
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach(::updateScreenState)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // When the count is 3 and the pull offset is 0.4, the combined value is 0 and the button
        // hides. With offset 0 and no refresh running, it shows 3.
        val eventsCounter = eventsViewModel.totalCount
        val refreshGesture = requireBinding().normalState.refresher
        // The counter is hidden while refreshing or while the refresh indicator is pulled.
        combine(
            eventsCounter,
            refreshGesture.indicatorOffsetChanges,
        ) { count, offset ->
            if (requireBinding().normalState.refresher.isRefreshing || offset > 0f) 0 else count
        }
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach(::updateNewEventsButton)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // repeatOnLifecycle cancels this endless loop when the view drops below RESUMED and starts
        // it again on resume. Relative timestamps therefore update about once a second only while
        // the screen is in front.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (true) {
                    adapter.refreshTimestamps()
                    delay(1000L)
                }
            }
        }
    }

    /**
     * viewLifecycleOwner is read when this is called, so it must run while the fragment has a
     * view. A NetworkError shows the full error panel and skips afterUpdate. Other exceptions are
     * not caught here.
     */
    private fun updateRoster(afterUpdate: Runnable? = null) =
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                camerasViewModel.awaitServersUpdated()
                afterUpdate?.run()
            } catch (error: NetworkError) {
                updateScreenState(EventsFilterViewModel.ViewState.Error.ReplaceError)
            }
        }

    /**
     * A parent fragment that is a ToolbarHost wins over the activity. If neither is one, attaching
     * fails with an error.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        toolbarHost = when {
            parentFragment is ToolbarHost -> parentFragment
            activity is ToolbarHost -> activity
            else -> error("Fragment $this should be attached to a ToolbarHost.")
        } as ToolbarHost
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container itself.
        binding = EventsCommonBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that no view references are held after the view is destroyed. Any later
        // requireBinding call throws.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        toolbarHost = null
    }

    /**
     * The check runs before super, so isMenuVisible still holds the old value and the provider is
     * added or removed only on a real change. A provider added with viewLifecycleOwner is also
     * removed when that view lifecycle is destroyed.
     */
    @SuppressLint("RestrictedApi")
    override fun setMenuVisibility(isVisibleToUser: Boolean) {
        if (isAdded) {
            if (isVisibleToUser != isMenuVisible) {
                if (isVisibleToUser) {
                    requireToolbarHost().addMenuProvider(
                        this,
                        viewLifecycleOwner,
                        Lifecycle.State.CREATED,
                    )
                } else {
                    requireToolbarHost().removeMenuProvider(this)
                }
            }
        }

        super.setMenuVisibility(isVisibleToUser)
    }

    /**
     * Resets the list only when content is shown, either loaded data or an append error over
     * existing data. Loading, placeholder and full-error states are ignored.
     */
    override fun scrollToStartPosition() {
        when (eventsViewModel.state.value) {
            is EventsFilterViewModel.ViewState.Error.AppendError,
            is EventsFilterViewModel.ViewState.LoadingCompleted,
            -> resetEventsList()

            else -> Unit
        }
    }

    /**
     * Sends one analytics event for the current mode. Card mode takes priority; list mode is split
     * by whether the event clips feature is available.
     */
    private fun updateViewModeState() {
        val user = userStore.userOrNull

        adCardViewModel.trackEvent(
            when {
                cardViewMode -> ViewModeEvent.CardView
                user?.isEventClipsFeatureAvailable == true -> ViewModeEvent.ListView
                else -> ViewModeEvent.ListViewNoClips
            },
        )
    }

    /**
     * A stored flag always wins. Otherwise the default follows the event clips feature and is
     * saved. With no user, card mode is used and nothing is saved, so the choice is made again
     * next time.
     */
    private fun loadCardViewMode() {
        cardViewMode = if (userDataCache.isEventsCardViewFlagPresent) {
            userDataCache.isEventsInCardViewMode
        } else {
            userStore.userOrNull?.let { user ->
                val useCardViewMode = user.isEventClipsFeatureAvailable
                userDataCache.isEventsInCardViewMode = useCardViewMode
                useCardViewMode
            } ?: true
        }
    }

    private fun setupEventsList() {
        val bindingState = requireBinding().normalState

        bindingState.eventsList.setHasFixedSize(true)
        // After each completed layout, the manager reports the first and last loaded positions to
        // the adapter.
        layoutManager = LayoutCompleteAwareLinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false,
        ) { firstLoaded, lastLoaded ->
            adapter.setVisibleRange(firstLoaded, lastLoaded)
        }
        bindingState.eventsList.layoutManager = layoutManager

        // The debug config is used only when its animation delay is above 0. Otherwise preview
        // params come from the context.
        val debugConfig = userDataCache.debugEventsConfig?.takeIf {
            it.animationDelay > 0
        } ?: EventPreviewParams.fromContext(requireContext())

        // hasFilterIds has just checked that both ids are non-null, so the `!!` operators pass
        // here.
        val adsConfig: AdAwareConfiguration = if (hasFilterIds()) {
            OneCameraAdapterConfiguration(
                filteredServerId!!,
                filteredCameraId!!,
                true,
            )
        } else {
            AllCamerasAdapterConfiguration(true)
        }

        // The helper gets updateRoster and dismissEventsAdCard as callbacks, so ad cards can
        // refresh the roster or remove themselves.
        val adCardsHelperHolder = if (adsConfig.showAds) {
            when (adsConfig) {
                is OneCameraAdapterConfiguration -> EventsAdCardsHelper(
                    adsConfig.serverId,
                    adsConfig.cameraId,
                    camerasViewModel,
                    userStore,
                    appVersion,
                    ::updateRoster,
                    ::dismissEventsAdCard,
                    adCardViewModel,
                )
                is AllCamerasAdapterConfiguration -> EventsAdCardsHelper(
                    appVersion,
                    camerasViewModel,
                    userStore,
                    ::updateRoster,
                    ::dismissEventsAdCard,
                    adCardViewModel,
                )
            }
        } else {
            null
        }

        // openEvent is passed both inside CameraEventActions and directly, and loadMoreEvents is
        // passed as the adapter's own trigger for the next page.
        adapter = EventsAdapter(
            bindingState.eventsList,
            CameraEventActions(
                requireActivity() as BaseActivity,
                ::openEvent,
                screenUtils,
                camerasViewModel,
                networkUtils,
                notificationsWrapperId,
                this,
                viewLifecycleOwner.lifecycleScope,
            ),
            ::openEvent,
            ::loadMoreEvents,
            adsConfig,
            debugConfig,
            adCardsHelperHolder,
            cardViewMode,
        ).also {
            // When items are inserted at the top while the first item is fully visible, the list
            // scrolls to 0 so the new items appear instead of landing above the viewport.
            it.registerAdapterDataObserver(
                object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                        if (positionStart == 0 && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            bindingState.eventsList.scrollToPosition(0)
                        }
                    }
                },
            )
        }

        // The decoration is always created, so toggleViewMode can add and remove this same
        // instance later.
        spacingDecoration = SpacingItemDecoration(requireContext(), R.dimen.event_card_spacing)
        if (cardViewMode) {
            bindingState.eventsList.addItemDecoration(spacingDecoration)
        } else {
            bindingState.root.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhiteBg))
        }
        bindingState.eventsList.setAdapter(adapter)

        // Registered on the view lifecycle, not the fragment's, so the adapter follows the view's
        // lifetime.
        viewLifecycleOwner.lifecycle.addObserver(adapter)

        bindingState.refresher.run {
            setColorSchemeResources(R.color.accent)
            setOnRefreshListener {
                reloadEvents()
            }
        }

        // The scroll-to-top button hides when position 0 is visible. Load-more checks run only on
        // vertical movement, not on horizontal or zero-distance callbacks.
        bindingState.eventsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    bindingState.scrollToTopButton.hide()
                } else {
                    bindingState.scrollToTopButton.show()
                }

                if (dy != 0) {
                    checkLoadMore(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition(), adapter.itemCount)
                }
            }
        })
    }

    /**
     * It fires on every scroll event inside the threshold. With 40 items, a last visible position
     * of 35 satisfies 35 >= 35, so the next page is requested. The visible range is passed to the
     * adapter on each call.
     */
    private fun checkLoadMore(
        firstVisibleItemPosition: Int,
        lastVisibleItemPosition: Int,
        totalItemCount: Int,
    ) {
        // Request the next page once the last five items come into view.
        if (lastVisibleItemPosition >= totalItemCount - 5) {
            loadMoreEvents()
        }

        adapter.setVisibleRange(
            firstVisibleItemPosition,
            lastVisibleItemPosition,
        )
    }

    /**
     * Ends both loading indicators, then replaces the list for a fresh or filtered load or appends
     * for a next page.
     */
    private fun showRoster(roster: ObjectsRoster<CameraEventEntity>, replace: Boolean) {
        adapter.footerState = EventsAdapter.FooterState.HIDDEN
        requireBinding().normalState.refresher.setRefreshing(false)

        if (replace) {
            adapter.replaceData(roster)
        } else {
            adapter.appendData(roster)
        }
    }

    /**
     * The mode flips only when the event clips feature is available. The choice is saved, the
     * decoration and background are swapped, and the adapter is told. The menu item is refreshed
     * in every case, including when no user exists.
     */
    private fun toggleViewMode() {
        when (userStore.userOrNull?.isEventClipsFeatureAvailable) {
            true -> {
                cardViewMode = !cardViewMode
                userDataCache.isEventsInCardViewMode = cardViewMode

                updateViewModeState()

                val bindingState = requireBinding().normalState

                if (cardViewMode) {
                    bindingState.eventsList.addItemDecoration(spacingDecoration)
                    bindingState.root.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorGrayBg))

                    analytics.log("switching to cardview mode")
                } else {
                    bindingState.eventsList.removeItemDecoration(spacingDecoration)
                    bindingState.root.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhiteBg))

                    analytics.log("switching to listview mode")
                }

                adapter.isCardViewMode = cardViewMode
            }

            else -> Unit
        }

        updateViewModeMenuItem(
            requireToolbarHost().toolbar.menu,
        )
    }

    /**
     * Null or empty event types mean all types, so no type filter applies. Type filter plus time
     * filter gives 0 to 2, for example types picked and only an end time set gives 2. The badge is
     * hidden at 0.
     */
    private fun updateFilterBadge() {
        badgeDrawable?.let { badge ->
            val filter = eventsViewModel.currentFilter

            val allTypesSelected = filter.eventTypes.isNullOrEmpty()
            val hasTimeFilter = filter.startTime != null || filter.endTime != null

            val someFiltersApplied = !allTypesSelected || hasTimeFilter

            badge.setNumber((if (allTypesSelected) 0 else 1) + (if (hasTimeFilter) 1 else 0))
            badge.setVisible(someFiltersApplied)
        }
    }

    /**
     * The item is shown only with the event clips feature, and its title names the mode it
     * switches to, so card mode offers list view.
     */
    private fun updateViewModeMenuItem(menu: Menu) {
        val itemViewMode = menu.findItem(R.id.action_toggle_view_mode)

        itemViewMode.setVisible(userStore.userOrNull?.isEventClipsFeatureAvailable == true)
        itemViewMode.setTitle(
            when {
                cardViewMode -> R.string.EventsListMenu_mode_listview
                else -> R.string.EventsListMenu_mode_cardview
            },
        )
    }

    /**
     * Any count of 0 or below hides the button. Otherwise the plural resource gets the count both
     * for choosing the form and as the format argument.
     */
    private fun updateNewEventsButton(count: Int) {
        val newEventsView: ExtendedFloatingActionButton = requireBinding().normalState.newEventsButton
        if (count > 0) {
            newEventsView.setText(
                newEventsView.resources.getQuantityString(
                    R.plurals.NewEventsNotify_message,
                    count,
                    count,
                ),
            )
            newEventsView.show()
        } else {
            newEventsView.hide()
        }
    }

    /**
     * Panel indexes are 0 for loading, 1 for the full error, 2 for empty, and 3 for no filter
     * results. Every other state, including loaded data and append errors, shows 4, the list. The
     * badge is refreshed on each state.
     */
    private fun updateScreenState(viewState: EventsFilterViewModel.ViewState) {
        requireBinding().contentFlipper.displayedChild = when (viewState) {
            EventsFilterViewModel.ViewState.Loading -> 0
            EventsFilterViewModel.ViewState.Placeholder.EmptyPlaceholder -> 2
            EventsFilterViewModel.ViewState.Placeholder.FilterPlaceholder -> 3
            EventsFilterViewModel.ViewState.Error.ReplaceError -> 1
            else -> 4
        }

        updateFilterBadge()

        if (viewState is EventsFilterViewModel.ViewState.Error.AppendError) {
            showLoadError(viewState)
        }

        if (viewState is EventsFilterViewModel.ViewState.LoadingCompleted) {
            showRoster(viewState.data, viewState.replace)
        }
    }

    /**
     * A fetch-new error keeps the current list, stops the spinner and shows a long toast (1 is
     * Toast.LENGTH_LONG). A load-more error shows the error state in the list footer instead.
     */
    private fun showLoadError(error: EventsFilterViewModel.ViewState.Error.AppendError) {
        when (error) {
            EventsFilterViewModel.ViewState.Error.AppendError.FetchNewError -> {
                requireBinding().normalState.refresher.setRefreshing(false)

                Toast.makeText(
                    requireContext(),
                    R.string.vEvents_errTxtDefault,
                    1,
                ).show()
            }

            EventsFilterViewModel.ViewState.Error.AppendError.LoadMoreError -> {
                adapter.footerState = EventsAdapter.FooterState.ERROR
            }
        }
    }

    /**
     * The tag check stops repeated taps from opening a second filter dialog while one is shown.
     */
    private fun showFilterDialog() {
        val tag = "filter_fragment_tag"

        if (childFragmentManager.findFragmentByTag(tag) != null) {
            return
        }

        EventsFilterSetupFragment().show(childFragmentManager, tag)
    }

    /**
     * Any playing item is released before scrolling back, so playback does not continue on a card
     * that goes off screen.
     */
    private fun resetEventsList() {
        adapter.releasePlayedItem(false, false)

        requireBinding().normalState.eventsList.resetScrollPosition()
    }

    /**
     * Does nothing without a view or when the offset is already applied. With a bar height of 48
     * px, the button's bottom margin grows by 48 and onNotificationHidden later takes away those
     * same 48.
     */
    override fun onNotificationShown(notification: BottomNotification) {
        if (view == null) return

        if (notificationBarOffset != 0) return

        notificationBarOffset = resources.getDimensionPixelSize(R.dimen.notification_bar_height)

        requireBinding().normalState.scrollToTopButton.run {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin += notificationBarOffset
            layoutParams = params
        }
    }

    /**
     * Undoes only an applied offset, then resets it to 0 so the next notification can apply it
     * again.
     */
    override fun onNotificationHidden() {
        if (view == null) return

        if (notificationBarOffset == 0) return

        requireBinding().normalState.scrollToTopButton.run {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin -= notificationBarOffset
            layoutParams = params

            notificationBarOffset = 0
        }
    }

    companion object {

        /**
         * Without arguments, both filter ids stay null and all cameras are shown.
         */
        fun newInstance(): EventsCommonFragment {
            return EventsCommonFragment()
        }

        /**
         * The keys must match the "sid" and "cid" names read by the fragment's argument delegates.
         */
        fun newInstance(serverId: String, cameraId: Int): EventsCommonFragment {
            val fragment = EventsCommonFragment()
            fragment.arguments = bundleOf(
                "sid" to serverId,
                "cid" to cameraId,
            )
            return fragment
        }
    }
}
