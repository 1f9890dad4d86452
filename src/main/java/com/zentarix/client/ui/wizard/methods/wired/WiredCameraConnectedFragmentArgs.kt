/*
 * Carries the connected camera's id and name to the connected screen. toBundle and fromBundle use
 * the same two keys, either value may be null, and a key missing from the bundle reads back as
 * null.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/** Arguments of wiredCameraConnectedScreen (device_connection_wizard.xml), as Safe Args would make them. */
data class WiredCameraConnectedFragmentArgs(val cameraId: String?, val cameraName: String?) : NavArgs {
    fun toBundle(): Bundle = bundleOf("cameraId" to cameraId, "cameraName" to cameraName)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            WiredCameraConnectedFragmentArgs(bundle.getString("cameraId"), bundle.getString("cameraName"))
    }
}
