/*
 * Carries the expected model name into the not-connected screen and reads it back from a bundle
 * under the same key; a missing key gives null.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/** Arguments of wiredCameraNotConnectedScreen (device_connection_wizard.xml), as Safe Args would make them. */
data class WiredCameraNotConnectedFragmentArgs(val cameraModelName: String?) : NavArgs {
    fun toBundle(): Bundle = bundleOf("cameraModelName" to cameraModelName)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = WiredCameraNotConnectedFragmentArgs(bundle.getString("cameraModelName"))
    }
}
