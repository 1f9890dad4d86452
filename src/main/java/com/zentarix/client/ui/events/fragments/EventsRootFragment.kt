/*
 * Shows a toolbar, a do-not-disturb banner and a ViewPager2 of event tabs, and keeps them in step
 * with two flows. The view model's tabs state decides which tabs the adapter holds, whether the
 * tab strip shows and which page is current. Page changes report the selected tab back to the view
 * model. The notification state decides whether the toolbar's DND item or the banner is visible,
 * and both DND controls go through applyDnd. The binding exists only between onCreateView and
 * onDestroyView, so every getBinding call must fall in that window.
 */
package com.zentarix.client.ui.events.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.events.ui.EventsTabsAdapter
import app.extensions.setDraggable
import app.ui.binding.EventsRootBinding
import com.extcam.cameraviewer.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zentarix.client.ui.DndController
import com.zentarix.client.ui.events.AdCardStyle
import com.zentarix.client.ui.events.EventsRootViewModel
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.widget.MenuHostDelegate
import com.zentarix.sdk.network.data.v5.user.NotificationState
import com.zentarix.client.model.data.AppUserRepository
import com.zentarix.client.model.data.NotificationStateSource
import formatting.NotificationTextFormatter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import refresh.FolderActionListener

class EventsRootFragment : Fragment(), MenuHostDelegate, FolderActionListener {

    /**
     * Holds the controller from the latest applyDnd call, so its dialogs can be dismissed before
     * it is replaced; null until the first call.
     */
    private var dndController: DndController? = null
    private var binding: EventsRootBinding? = null

    private val dndSettingsRepository: AppUserRepository by inject()

    private val notificationStateSource: NotificationStateSource by inject()

    private val viewModel: EventsRootViewModel by viewModels()

    override fun getToolbar(): Toolbar = getBinding().toolbar

    /**
     * Throws IllegalStateException before onCreateView or after onDestroyView, because binding is
     * null then.
     */
    private fun getBinding(): EventsRootBinding {
        return checkNotNull(binding)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EventsRootBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment, which can outlive its view, keeps no reference to the
        // destroyed views.
        binding = null
    }

    companion object

    private fun setupToolbar() {
        toolbar.inflateMenu(R.menu.events_root_menu)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_toggle_dnd -> {
                    applyDnd(enable = true)
                    return@setOnMenuItemClickListener true
                }
            }
            // Any other menu item is left unhandled by returning false.
            return@setOnMenuItemClickListener false
        }
    }

    private fun applyDnd(enable: Boolean) {
        // Dismissing first keeps the earlier controller's dialogs from staying on screen once its
        // reference is overwritten.
        dndController?.dismissDialogs()
        dndController = DndController.create(enable, requireContext(), dndSettingsRepository)
    }

    private fun getTabsAdapter() = getBinding().eventsGroupPager.adapter as EventsTabsAdapter

    /**
     * Forwards only when the fragment on the current page also implements FolderActionListener;
     * otherwise nothing happens.
     */
    override fun scrollToStartPosition() {
        (getTabsAdapter().findFragmentAt(getBinding().eventsGroupPager.currentItem) as? FolderActionListener)
            ?.scrollToStartPosition()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(requireActivity())
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(requireActivity())

        setupToolbar()
        // Keep the pager's bottom padding in step with how far the app bar has collapsed
        getBinding().appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            getBinding().eventsGroupPager.setPadding(
                getBinding().eventsGroupPager.paddingLeft,
                getBinding().eventsGroupPager.paddingTop,
                getBinding().eventsGroupPager.paddingRight,
                appBarLayout.totalScrollRange + verticalOffset
            )
        })
        getBinding().appBar.setDraggable(true)

        val tabAdapter = EventsTabsAdapter(this)
        getBinding().eventsGroupPager.adapter = tabAdapter
        // Titles are looked up per position from the adapter, so they follow whatever list setTabs
        // last installed.
        TabLayoutMediator(
            getBinding().eventTabs,
            getBinding().eventsGroupPager
        ) { tab, position ->
            tab.text = when (tabAdapter.getTab(position)) {
                AdCardStyle.COMMON -> getString(R.string.commonEvents_title)
                AdCardStyle.FACES -> getString(R.string.faceEvents_title)
            }
        }.attach()

        getBinding().eventsGroupPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Fires for swipes and for the setCurrentItem call below, so the view model always
                // hears which tab is shown.
                viewModel.setSelectedTab(tabAdapter.getTab(position))
            }
        })
        getBinding().dndBanner.rightButton.setOnClickListener {
            // The banner's button turns DND off through the same path the toolbar item uses to
            // turn it on.
            applyDnd(enable = false)
        }

        // flowWithLifecycle collects only while the view is at least STARTED and restarts when it
        // returns; launchIn ties the job to the view's lifecycle scope.
        viewModel.tabsState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach { tabsState ->
                val tabs = tabsState.availableTabs
                val selectedTab = tabsState.selectedTab
                // Tabs are installed before the current item is set, so the index below refers to
                // the new list.
                tabAdapter.setTabs(tabs)

                // With a single tab, for example only COMMON, the strip is hidden and the pager
                // shows that tab alone.
                getBinding().eventTabs.isVisible = tabs.size > 1
                val isLaidOut = getBinding().eventsGroupPager.isLaidOut
                // Page changes are animated only once the pager has been laid out; before that the
                // jump is immediate.
                getBinding().eventsGroupPager.setCurrentItem(tabs.indexOf(selectedTab), isLaidOut)
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        notificationStateSource.notificationState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach { notificationState ->
                toolbar.menu
                    .findItem(R.id.action_toggle_dnd)
                    .isVisible = notificationState is NotificationState.TurnedOn

                // TurnedOn shows the toolbar item, TurnedOff shows the banner, and any other state
                // hides both.
                getBinding().dndBanner.root.isVisible = notificationState is NotificationState.TurnedOff
                if (notificationState is NotificationState.TurnedOff) {
                    // The text is set only while the banner is shown, so it keeps its last message
                    // while hidden.
                    getBinding().dndBanner.message.text =
                        NotificationTextFormatter.format(notificationState, requireContext())
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
