/*
 * Holds three boolean flags as one immutable value; a changed state is a new instance, such as one
 * made with copy.
 */
package com.zentarix.client.model

data class AppState(
    val isPlayServicesHintShown: Boolean,
    val isStartingActivityRemembered: Boolean,
    val isStartedFromNotification: Boolean
)
