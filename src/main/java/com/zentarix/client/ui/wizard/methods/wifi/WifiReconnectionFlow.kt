/*
 * Gives the reconnection screens two names for one shared view model, and a way to turn a raw id
 * and bundle into a navigation request.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import androidx.navigation.NavDirections

/** The model the Wi-Fi reconnection flow's screens share (scoped to R.id.wifiReconnectionFlow), under the names they use. */
typealias WifiReconnectionViewModel = wizard.WifiReconnectionViewModel

/**
 * A second name for the same class, so both aliases refer to one type.
 */
typealias ConnectionViewModel = wizard.WifiReconnectionViewModel

/** A navigation a view model asks for: an action or destination id, with its arguments. */
object NavigationTarget {
    fun create(directionId: Int, args: Bundle?): NavDirections = object : NavDirections {
        override val actionId = directionId
        // A null bundle becomes an empty one, so the request always has a non-null arguments
        // bundle.
        override val arguments = args ?: Bundle()
    }
}
