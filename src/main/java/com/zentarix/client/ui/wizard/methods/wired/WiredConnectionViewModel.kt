/*
 * Keeps the wired flow's inputs in a SavedStateHandle and exposes them through read-through
 * properties. Every getter reads the handle afresh, so a value written with updateDeviceId or
 * setDeviceName is seen by deviceId, serialNumber and wiredParams on their next read, and it is
 * kept with the handle's saved state. The keys are the flow's argument names, which is how the
 * wiredConnectionType and deviceId from CameraModelSummaryDirections.toWiredFlow reach this class.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType

/** The wired flow's view model, under the name the turn-off step gives it. */
typealias WiredViewModel = WiredConnectionViewModel

/** How the device to attach is identified: the kind of id and the id entered, null until one is. */
data class WiredParams(val connectionType: WiredCameraConnectionType, val deviceId: String?)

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

    /**
     * Same value as deviceId under either connection type, so it may hold a MAC address.
     */
    val serialNumber: String? get() = deviceId

    /**
     * Built anew on each read. As a data class it compares by value, so two reads with unchanged
     * state are equal.
     */
    val wiredParams: WiredParams get() = WiredParams(connectionType, deviceId)

    /** The Wi-Fi network handed to the flow (its wifiNetwork argument), null for a camera on the cable. */
    val wifiNetwork: String? get() = handle[KEY_WIFI_NETWORK]

    /** The camera model handed to the flow (its cameraModel argument), null when none was chosen. */
    fun deviceModel(): CameraModelInfo? = handle[KEY_CAMERA_MODEL]

    fun connectionInfo(): WiredCameraConnectionType = connectionType

    /**
     * Overwrites any id given as the flow's deviceId argument. An empty string is stored as is,
     * not as null.
     */
    fun updateDeviceId(deviceId: String) {
        handle[KEY_DEVICE_ID] = deviceId
    }

    /** The serial number read from the camera's sticker: the id the serial input shows. */
    fun setDeviceName(name: String) = updateDeviceId(name)

    /**
     * These names must match the flow's argument names, or the getters fall back to null and
     * SerialNumber.
     */
    private companion object {
        const val KEY_CONNECTION_TYPE = "wiredConnectionType"
        const val KEY_DEVICE_ID = "deviceId"
        const val KEY_WIFI_NETWORK = "wifiNetwork"
        const val KEY_CAMERA_MODEL = "cameraModel"
    }
}
