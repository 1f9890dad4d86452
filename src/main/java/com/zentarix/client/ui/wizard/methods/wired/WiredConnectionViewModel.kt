package com.zentarix.client.ui.wizard.methods.wired

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType

/**
 * State of the wired connection flow (scoped to the wiredConnectionFlow graph, whose arguments
 * the handle holds): how the camera is identified and the id and name found for it.
 */
class WiredConnectionViewModel(private val handle: SavedStateHandle) : ViewModel() {

    /** The flow's wiredConnectionType argument; a serial number when none was given. */
    val connectionType: WiredCameraConnectionType
        get() = handle.get<WiredCameraConnectionType>(KEY_CONNECTION_TYPE) ?: WiredCameraConnectionType.SerialNumber

    /** The serial number or MAC address entered or scanned, null until there is one. */
    val deviceId: String?
        get() = handle[KEY_DEVICE_ID]

    /** The device name read from the camera's sticker, null until one is scanned. */
    val deviceName: String?
        get() = handle[KEY_DEVICE_NAME]

    fun updateDeviceId(deviceId: String) {
        handle[KEY_DEVICE_ID] = deviceId
    }

    fun setDeviceName(name: String) {
        handle[KEY_DEVICE_NAME] = name
    }

    private companion object {
        const val KEY_CONNECTION_TYPE = "wiredConnectionType"
        const val KEY_DEVICE_ID = "deviceId"
        const val KEY_DEVICE_NAME = "deviceName"
    }
}
