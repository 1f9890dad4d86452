/*
 * Holds one CameraModelInfo for the whole wizard, set by setModel or by a scanned sticker. It
 * hands the model out under several names that all read the same field.
 */
package wizard

import androidx.lifecycle.ViewModel
import com.zentarix.client.ui.wizard.data.CameraModelInfo

/**
 * State shared by the screens of the device connection wizard (scoped to the
 * device_connection_wizard graph): the camera model the user is connecting.
 */
class ConnectionWizardViewModel : ViewModel() {

    private var model: CameraModelInfo? = null

    fun setModel(model: CameraModelInfo) {
        this.model = model
    }

    /** The model chosen on an earlier screen, null until one is; the later screens' names for it. */
    val connectionParams: CameraModelInfo? get() = model
    val wizardSession: CameraModelInfo? get() = model
    fun deviceInfo(): CameraModelInfo? = model

    /** The serial number read from the camera's sticker, null until one is scanned. */
    var serialNumber: String? = null
        /**
         * Only onStickerScanned writes it.
         */
        private set

    /** A sticker was scanned: its serial number, and the model it names. */
    fun onStickerScanned(serial: String, modelName: String?) {
        serialNumber = serial
        // A sticker without a model name keeps the earlier model. One with a name replaces it with
        // a model built from that name alone, even if setModel chose another earlier.
        if (modelName != null) model = CameraModelInfo(null, "", null, modelName, null)
    }

    /** The model chosen on an earlier screen; fails if no screen has set one yet. */
    fun cameraInfo(): CameraModelInfo = checkNotNull(model) { "No camera model chosen in the wizard" }
}
