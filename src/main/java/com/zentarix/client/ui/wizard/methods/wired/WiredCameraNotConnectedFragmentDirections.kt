/*
 * Builds the not-connected screen's only navigation: back to manual input, carrying the camera
 * model and the model name the user expected.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Actions of wiredCameraNotConnectedScreen (device_connection_wizard.xml), as Safe Args would make them. */
class WiredCameraNotConnectedFragmentDirections private constructor() {
    /**
     * cameraModel goes into the bundle as given, so it must be null or a type a bundle can hold,
     * or bundleOf throws.
     */
    private data class BackToManualInput(val cameraModel: Any?, val userExpectedCameraModelName: String?) : NavDirections {
        override val actionId: Int get() = R.id.action_not_connected_to_manual_input
        override val arguments
            get() = bundleOf("cameraModel" to cameraModel, "userExpectedCameraModelName" to userExpectedCameraModelName)
    }

    companion object {
        fun backToManualInput(cameraModel: Any?, userExpectedCameraModelName: String?): NavDirections =
            BackToManualInput(cameraModel, userExpectedCameraModelName)
    }
}
