package wizard

import androidx.lifecycle.ViewModel

/**
 * The device being connected in the wizard (scoped to the device_connection_wizard graph): the
 * serial number read from its sticker.
 */
class DeviceConnectionViewModel : ViewModel() {

    var serialNumber: String? = null
        private set

    fun onStickerScanned(serial: String) {
        serialNumber = serial
    }
}
