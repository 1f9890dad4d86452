/*
 * Builds the cameras screen's display-mode state as one flow: the modes offered to the current
 * user, the chosen mode and a selection flag. The offered list comes from the user repository's
 * LiveData, turned into a flow. The chosen mode starts from the user data cache, and
 * setDisplayMode writes it back there. combine emits only after all three sources have a value,
 * and distinctUntilChanged drops repeated states.
 */
package com.zentarix.client.ui.cameras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import com.zentarix.client.ui.cameras.CameraListMode as DisplayMode
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.v4.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.mp.KoinPlatformTools
import com.zentarix.client.model.data.AppUserRepository

class CamerasDisplayModeViewModel : ViewModel(), KoinComponent {

    /**
     * Both lookups are lazy, but the initialisers below read them during construction, so both are
     * fetched from Koin when the view model is created.
     */
    private val appUserProviderLazy: Lazy<AppUserRepository> = lazy(KoinPlatformTools.defaultLazyMode()) {
        get()
    }
    private val appUserProvider: AppUserRepository by appUserProviderLazy
    private val userDataCacheLazy: Lazy<UserDataCache> = lazy(KoinPlatformTools.defaultLazyMode()) {
        get()
    }
    private val userDataCache: UserDataCache by userDataCacheLazy

    private val displayModes: Flow<List<DisplayMode>> = appUserProvider
        .appUserLiveData
        .liveData
        .asFlow()
        .map { appUser -> buildAvailableDisplayModes(appUser?.user) }
        .distinctUntilChanged()

    private val selectedDisplayMode = MutableStateFlow(userDataCache.camerasDisplayMode)

    private val selectionAvailable = MutableStateFlow(false)

    val displayModeState: Flow<DisplayModeState> = combine(
        displayModes,
        selectedDisplayMode,
        selectionAvailable
    ) { displayMode, selectedMode, selectionAvailable ->
        DisplayModeState(
            availableDisplayModes = displayMode,
            selectedDisplayMode = selectedMode,
            isSelectionAvailable = selectionAvailable
        )
    }.distinctUntilChanged()

    /**
     * Example: a user with billingVersion 4 gets [CAMERAS]; version 5, or a null user, gets
     * [CAMERAS, GROUPS].
     */
    private fun buildAvailableDisplayModes(user: User?): List<DisplayMode> {
        return buildList {
            add(DisplayMode.CAMERAS)
            // Groups are offered without a user or from billing version 5 on
            if (user == null || user.billingVersion >= 5) {
                add(DisplayMode.GROUPS)
            }
        }
    }

    /**
     * Because the mode is also stored in the cache, a newly created view model starts with it
     * selected.
     */
    fun setDisplayMode(mode: DisplayMode) {
        selectedDisplayMode.value = mode
        userDataCache.camerasDisplayMode = mode
    }

    fun setSelectionAvailable(available: Boolean) {
        selectionAvailable.value = available
    }

    data class DisplayModeState(
        val availableDisplayModes: List<DisplayMode>,
        val selectedDisplayMode: DisplayMode,
        val isSelectionAvailable: Boolean
    )
}
