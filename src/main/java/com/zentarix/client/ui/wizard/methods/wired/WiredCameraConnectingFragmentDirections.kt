/*
 * Builds the connecting screen's three navigations: back to manual input, on to the connected
 * screen, or to the not-connected result. All three use one private action type that holds an id
 * and a ready bundle.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/**
 * Actions of wiredCameraConnectingScreen (device_connection_wizard.xml), as Safe Args would make
 * them. The arguments go into the bundle as they are, so they must be bundle values.
 */
class WiredCameraConnectingFragmentDirections private constructor() {
    private data class Action(override val actionId: Int, override val arguments: android.os.Bundle) : NavDirections

    companion object {
        /**
         * bundleOf throws IllegalArgumentException for a value a bundle cannot hold, so
         * cameraModel and connectionInfo must be null, Parcelable, Serializable or another bundle
         * type.
         */
        fun toManualInput(cameraModel: Any?, connectionInfo: Any?): NavDirections =
            Action(R.id.action_connecting_to_manual_input, bundleOf("cameraModel" to cameraModel, "connectionInfo" to connectionInfo))

        fun toConnect(cameraId: String?, cameraName: String?): NavDirections =
            Action(R.id.action_connecting_to_connected, bundleOf("cameraId" to cameraId, "cameraName" to cameraName))

        fun toResult(cameraModelName: String?): NavDirections =
            Action(R.id.action_connecting_to_not_connected, bundleOf("cameraModelName" to cameraModelName))
    }
}
