/*
 * Exposes the app user's notification state as a StateFlow derived from the user live data. The
 * flow is shared eagerly in the given scope and starts from the live data's current value. Every
 * later emission is mapped to turned on, turned off permanently or turned off temporarily, and a
 * null user maps to null.
 */
package com.zentarix.client.model.data

import androidx.lifecycle.asFlow
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v5.user.NotificationState
import com.zentarix.client.model.data.AppUserRepository
import com.zentarix.client.model.data.NotificationStateSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class NotificationStateRepositoryImpl(
    appUserRepository: AppUserRepository,
    coroutineScope: CoroutineScope,
) : NotificationStateSource {

    /**
     * The inner live data is read once at construction; if appUserLiveData later holds another
     * one, this flow keeps following the first.
     */
    override val notificationState: StateFlow<NotificationState?> =
        appUserRepository
            .appUserLiveData
            .value
            .let { appUserData ->
                appUserData
                    .asFlow()
                    .map { it?.user?.toNotificationState() }
                    .stateIn(
                        coroutineScope,
                        SharingStarted.Eagerly,
                        appUserData.value?.user?.toNotificationState()
                    )
            }

    /**
     * Checks run in order: DND off gives TurnedOn whatever the mute flag is, DND on and not muted
     * gives Permanently, and DND on and muted gives Temporarily carrying temporaryMutedUntil in
     * millis.
     */
    private fun User.toNotificationState() = when {
        !isDndEnabled -> NotificationState.TurnedOn
        !isTemporaryMuted -> NotificationState.TurnedOff.Permanently
        else -> NotificationState.TurnedOff.Temporarily(temporaryMutedUntil.time)
    }
}
