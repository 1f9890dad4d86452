package wizard

/**
 * The device being connected in the wizard (scoped to the device_connection_wizard graph): the
 * wizard's shared model, under the name the sticker scanner gives it.
 */
typealias DeviceConnectionViewModel = ConnectionWizardViewModel
