/*
 * Turns the repository's user flow into the list of tabs that user may see, and combines it with
 * the selected tab stored in the saved state handle. A TabsState is emitted for each new pair, and
 * repeats are dropped. setSelectedTab writes that saved value, which pushes a fresh state through
 * the combined flow.
 */
package com.zentarix.client.ui.events

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import com.zentarix.sdk.network.data.v5.user.isFacesEnabled
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.zentarix.client.model.data.AppUserRepository
import user.slice.UserSlice

class EventsRootViewModel(handle: SavedStateHandle) : ViewModel(), KoinComponent {
    private val apiService: AppUserRepository by inject()
    private val availableTabsFlow = AvailableTabsFlow(apiService.api5UserFlow).distinctUntilChanged()

    /**
     * Starts at COMMON when the handle holds no value under this key.
     */
    private val selectedTabLiveData = handle.getLiveData("key_starting_tab", AdCardStyle.COMMON)

    private val tabsStateFlow = availableTabsFlow.combine(selectedTabLiveData.asFlow()) { tabs, selectedTab ->
        TabsState(tabs, selectedTab)
    }.distinctUntilChanged()

    val tabsState: Flow<TabsState>
        get() = tabsStateFlow

    fun setSelectedTab(tab: AdCardStyle) {
        selectedTabLiveData.value = tab
    }

    /**
     * Flow со списком вкладок, доступных пользователю.
     */
    private class AvailableTabsFlow(private val sourceFlow: Flow<UserSlice>) : Flow<List<AdCardStyle>>{
        override suspend fun collect(collector: FlowCollector<List<AdCardStyle>>) {
            sourceFlow.collect {
                // COMMON always comes first, and FACES is appended only when the user has faces
                // enabled, giving either [COMMON] or [COMMON, FACES].
                val tabsList = mutableListOf<AdCardStyle>(AdCardStyle.COMMON)
                if (it.isFacesEnabled()) {
                    tabsList.add(AdCardStyle.FACES)
                }
                // Emits a copy rather than the mutable list itself.
                collector.emit(tabsList.toList())
            }
        }
    }

    data class TabsState(val availableTabs: List<AdCardStyle>, val selectedTab: AdCardStyle)
}
