/*
 * Holds the picked vendor id for later wizard screens. Only onVendorSelected writes it, and it
 * stays null until that call.
 */
package wizard

import androidx.lifecycle.ViewModel

/**
 * State the device connection wizard's screens share (scoped to the device_connection_wizard
 * graph): the vendor the user picked.
 */
class WizardSharedViewModel : ViewModel() {

    var selectedVendorId: String? = null
        private set

    fun onVendorSelected(vendorId: String) {
        selectedVendorId = vendorId
    }
}
