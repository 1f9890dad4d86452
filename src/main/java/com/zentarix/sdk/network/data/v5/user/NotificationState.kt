/*
 * Sealed states: on, off for good, or off until untilMillis; when branches can be exhaustive.
 */
package com.zentarix.sdk.network.data.v5.user

sealed class NotificationState {
    object TurnedOn : NotificationState()
    sealed class TurnedOff : NotificationState() {
        object Permanently : TurnedOff()
        data class Temporarily(val untilMillis: Long) : TurnedOff()
    }
}
