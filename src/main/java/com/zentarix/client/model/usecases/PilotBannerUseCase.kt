package com.zentarix.client.model.usecases

import com.zentarix.client.model.cache.userdata.UserDataCache
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class PilotBannerUseCase (
    private val userDataCache: UserDataCache,
) {
    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails, and a late collector still gets the
     * latest trigger.
     */
    private val isPilotMessageShownUpdateTrigger = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /** Read where a screen lays out its banners: like [needToDisplayBanner], the banner is never displayed. */
    fun shouldShowPilotMessage(): Boolean = false

    val needToDisplayBanner: Flow<Boolean> =
        isPilotMessageShownUpdateTrigger.map {
            // The banner is currently never displayed
            false
        }.distinctUntilChanged()

    init {
        // Seeds the replay so needToDisplayBanner yields a value as soon as it is collected.
        isPilotMessageShownUpdateTrigger.tryEmit(Unit)
    }

    fun onBannerDismiss() {
        userDataCache.isPilotMessageShown = true
        isPilotMessageShownUpdateTrigger.tryEmit(Unit)
    }
}
