/*
 * Carries the device id into the Wi-Fi-reconnection-supported screen and reads it back from a
 * bundle under the same key; a missing key reads as null.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/** Arguments of wifiReconnectionSupportedScreen (device_connection_wizard.xml), as Safe Args would make them. */
data class WifiReconnectionSupportedFragmentArgs(val deviceId: String?) : NavArgs {
    fun toBundle(): Bundle = bundleOf("deviceId" to deviceId)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = WifiReconnectionSupportedFragmentArgs(bundle.getString("deviceId"))
    }
}
