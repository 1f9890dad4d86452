/*
 * Reads two values from the SavedStateHandle once, when the view model is created, and exposes
 * them unchanged.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.zentarix.client.ui.wizard.data.CameraModelInfo

/**
 * What the not-connected screen hands on to manual input (scoped to the wiredConnectionFlow
 * graph, whose arguments the handle holds): the camera model, when one was chosen, and the model
 * name the user expected to connect.
 */
class WiredCameraNotConnectedViewModel(handle: SavedStateHandle) : ViewModel() {

    val cameraModel: CameraModelInfo? = handle["cameraModel"]

    /**
     * Read under the key wiredCameraModel; null when the handle has no entry for that key.
     */
    val userExpectedCameraModelName: String? = handle["wiredCameraModel"]
}
